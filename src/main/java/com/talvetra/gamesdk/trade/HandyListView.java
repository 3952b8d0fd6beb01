/*
 * Tracks scroll state with its own scroll listener and exposes that flag and the load policy so
 * row code can decide when to load images.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that tells ImageLoader whether it is scrolling, so row images can wait for the list to
 * settle. With the Easy policy only cached images load during a scroll; when the scroll stops the
 * visible rows are bound again so the skipped images load.
 */
public class HandyListView extends ListView {

	public enum DataLoadPolicy {
		Anytime, Easy, Idle
	}

	/**
	 * Always Easy in this class. Only with Anytime would the idle redraw below be skipped.
	 */
	private DataLoadPolicy loadPolicy = DataLoadPolicy.Easy;
	private boolean scrolling = false;

	public HandyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ListView holds one scroll listener, so setting another from outside replaces this one
		// and stops the tracking.
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the change from moving (a touch scroll or a fling) to idle triggers a
				// redraw. A fling followed by idle calls invalidateViews once.
				boolean wasScrolling = scrolling;
				scrolling = scrollState != SCROLL_STATE_IDLE;
				if (wasScrolling && !scrolling && loadPolicy != DataLoadPolicy.Anytime) {
					invalidateViews();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public DataLoadPolicy getLoadPolicy() {
		return loadPolicy;
	}

	public boolean isScrolling() {
		return scrolling;
	}
}
