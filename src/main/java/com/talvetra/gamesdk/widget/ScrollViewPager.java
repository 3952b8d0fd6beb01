/*
 * A ViewPager with a flag that, when off, makes both touch hooks return false.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be switched off; paging by setCurrentItem always works.
 */
public class ScrollViewPager extends ViewPager {
	private boolean enableTouchScroll = true;

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableTouchScroll(boolean enableTouchScroll) {
		this.enableTouchScroll = enableTouchScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves the touches with child views. The && skips the super call, so
		// the pager never starts a drag while the flag is off.
		return enableTouchScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enableTouchScroll && super.onTouchEvent(ev);
	}
}
