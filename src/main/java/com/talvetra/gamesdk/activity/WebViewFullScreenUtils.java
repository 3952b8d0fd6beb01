/*
 * Keeps a full-screen activity's content above the soft keyboard. It attaches to the first child
 * of android.R.id.content and, on every global layout pass, sets that child's height to the
 * visible window frame when the keyboard shows, or back to the root view height when it hides. The
 * instance lives only through the listener it registers.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Soft-keyboard fix for full-screen WebViews: adjustResize does not shrink a full-screen window,
 * so the content child is resized to the visible frame whenever the layout changes.
 */
public class WebViewFullScreenUtils {

	private final View childOfContent;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		// The new instance is not kept here; the layout listener holds the only reference to it.
		new WebViewFullScreenUtils(activity);
	}

	private WebViewFullScreenUtils(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		childOfContent = content.getChildAt(0);
		// With no content child yet, no listener is added, so the content view must be set before
		// assistActivity.
		if (childOfContent == null) {
			return;
		}
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeChildOfContent();
			}
		});
	}

	private void resizeChildOfContent() {
		Rect r = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		// Acts only when the visible height has changed, so the requestLayout below does not keep
		// re-running the resize on every layout pass.
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
			// A drop of more than a quarter of the root height counts as the keyboard: root 1920
			// with visible 1000 gives 920 > 480, so the height becomes 1000; visible 1850 gives
			// 70, so the height goes back to 1920.
			if (heightDifference > usableHeightSansKeyboard / 4) {
				// keyboard probably just became visible
				params.height = usableHeightSansKeyboard - heightDifference;
			} else {
				params.height = usableHeightSansKeyboard;
			}
			childOfContent.requestLayout();
			// Stored after the resize, so the next layout pass with the same frame is skipped.
			usableHeightPrevious = usableHeightNow;
		}
	}
}
