/*
 * Keeps one process-wide announcement window. showAnnouncementWebWindow adds an AnnouncementView
 * to the window manager only while the notice switch is 1 and the notice has not been marked
 * destroyed. The windowManager field doubles as the attached flag, so a second show while attached
 * does nothing. Closing from page script or the Back key removes the view and sets the destroyed
 * flag, which blocks later shows until it is cleared. The dismissed flag makes repeated dismiss
 * calls remove the view only once.
 */
package com.talvetra.gamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 公告悬浮窗管理
 */
public class AnnouncementWebWindowManeger {
    private AnnouncementView announcementView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private boolean noticeDestory = false;
    private int noticeSwitch = 0;
    private boolean dismissed = false;


    public int getNoticeSwitch() {
        return noticeSwitch;
    }

    public void setNoticeSwitch(int noticeSwitch) {
        this.noticeSwitch = noticeSwitch;
    }

    public boolean isNoticeDestory() {
        return noticeDestory;
    }

    public void setNoticeDestory(boolean isDestory) {
        this.noticeDestory = isDestory;
    }

    /**
     * The holder class is loaded on the first call, giving one lazily created instance.
     */
    public static AnnouncementWebWindowManeger defaultPopupWindow() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AnnouncementWebWindowManeger instance = new AnnouncementWebWindowManeger();
    }

    /**
     * 显示公告悬浮窗
     *
     * @param activity
     */
    public void showAnnouncementWebWindow(final Activity activity) {
        dismissed = false;
        if (!isNoticeDestory() && activity != null && getNoticeSwitch() == 1)
            this.attachAnnouncementView(activity);
    }

    private void attachAnnouncementView(final Activity activity) {
        if (windowManager != null) {
            return;
        }
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Window parameters are built once and reused for later attaches.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.CENTER;
        }
        announcementView = new AnnouncementView(activity);
        windowManager.addView(announcementView, layoutParams);
        announcementView.requestFocus();
        announcementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnnouncementWebWindow();
                // Marking the notice destroyed after a user close keeps the announcement from
                // reappearing on the next show.
                setNoticeDestory(true);
            }
        });
        announcementView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAnnouncementWebWindow();
                    setNoticeDestory(true);
                }
                return true;
            }

        });
    }

    public void dismissAnnouncementWebWindow() {
        if ((windowManager != null) && !dismissed) {
            windowManager.removeView(announcementView);
            // Clearing the reference lets a later show attach a new view. dismissed is set even
            // when nothing was attached, and show resets it.
            windowManager = null;
        }
        dismissed = true;
    }
}
