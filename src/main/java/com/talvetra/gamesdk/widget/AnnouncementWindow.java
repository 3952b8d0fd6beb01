/*
 * Adds an AnnouncementView directly to the given context's window manager as soon as it is
 * constructed, using the caller's layout parameters, and removes it again on a click callback or
 * the Back key.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talvetra.gamesdk.log.Log4Android;

public class AnnouncementWindow {


    private Log4Android log = new Log4Android("AnnouncementWindow");

    public AnnouncementWindow(Context context, String titles, WindowManager.LayoutParams popupWindowLayoutParams) {
        showView(context, titles, popupWindowLayoutParams);
    }

    private Context context;

    private void showView(Context context, String titles, WindowManager.LayoutParams popupWindowLayoutParams) {
        this.context = context;
        final WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        final AnnouncementView view = new AnnouncementView(context);
        view.setVisibility(View.VISIBLE);
        view.setLayoutParams(popupWindowLayoutParams);
        // The parameters are set on the view first and read back, so the caller's object is the
        // one the window manager uses.
        windowManager.addView(view, view.getLayoutParams());

        view.requestFocus();


        view.notifyClickListener();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The window manager is fetched again from the stored context rather than reusing
                // the one captured in showView.
                WindowManager windowManager = (WindowManager) AnnouncementWindow.this.context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(view);
            }

        });


        // Returning false leaves touches to the normal view and WebView handling.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return false;
            }
        });

        // The return value has no effect here, since AnnouncementView.dispatchKeyEvent consumes
        // Back whenever a key listener is set.
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    log.i("返回键------");
                    WindowManager windowManager = (WindowManager) AnnouncementWindow.this.context.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(view);
                }
                return false;
            }
        });
    }
}
