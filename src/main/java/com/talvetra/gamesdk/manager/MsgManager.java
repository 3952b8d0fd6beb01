/*
 * Shows SDK overlays (a greeting tip, an announcement window, toasts and a floating logo view).
 * Each public request becomes a Message posted to a Handler bound to the main looper, so callers
 * on any thread get their UI work done on the UI thread. One shared instance is built from the
 * first context passed in and is kept for all later calls. The floating view and the activity it
 * sits in are state shared between show and hide: showDropzone stores the activity, and the later
 * hide message removes the view through that same activity's window manager.
 */
package com.talvetra.gamesdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.AnnouncementWindow;
import com.talvetra.gamesdk.widget.FlowView;
import com.talvetra.gamesdk.widget.TipsPopupWindow;

import java.net.URLEncoder;

public class MsgManager {

    /**
     * Set once by getDefaultMsgManager and never cleared, so every caller shares the first
     * context's handler and windows.
     */
    private static MsgManager instance = null;

    private Handler handler = null;

    private Context context = null;

    /**
     * Set by showDropzone and read on the main thread by the show and hide messages; a hide only
     * acts after a show has stored an activity.
     */
    private Activity activity = null;

    /**
     * The floating logo view currently added, or null; hideWaiting resets it so the next show
     * builds a fresh view.
     */
    private View waitingView = null;

    private Log4Android log = new Log4Android(this);

    TipsPopupWindow tipsWindow = null;

    FrameLayout frameLayout = null;

    AnnouncementWindow announcementWindow = null;

    WindowManager windowManager = null;

    /**
     * Message codes for the handler switch below; they only need to differ from one another.
     */
    private final static int TIPS_SHOW = 12714096;

    private final static int DIALOG_SHOW = 131186;

    private final static int LOADING_SHOW = 131189;

    private final static int LOADING_HIDE = 131190;

    private final static int TOAST_SHOW = 131188;

    private MsgManager(Context context) {
        this.context = context;
        // Bound to the main looper, so every case below runs on the UI thread whatever thread
        // posted the message.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TIPS_SHOW:
                        String userName = (String) msg.obj;
                        String newName = StringUtils.getCommonString(userName);
                        log.d("newName=" + newName);
                        // Names over six characters are cut to six plus an ellipsis, e.g.
                        // "abcdefgh" becomes "abcdef..."; a name of exactly six is shown whole,
                        // and an empty result falls back to a fixed greeting.
                        if (!StringUtils.isEmpty(newName) && newName.length() > 6) {
                            showTipsWindow(newName.substring(0, 6) + "...", context);
                        } else if (!StringUtils.isEmpty(newName) && newName.length() <= 6) {
                            showTipsWindow(newName, context);
                        } else if (StringUtils.isEmpty(newName)) {
                            showTipsWindow("你好", context);
                        }
                        break;
                    case DIALOG_SHOW:
                        Bundle dialogData = (Bundle) msg.obj;
                        showAnnouncementWindow(dialogData.getString("content"), context);
                        break;
                    case TOAST_SHOW:
                        Bundle toastData = (Bundle) msg.obj;
                        Toast.makeText(MsgManager.this.context, toastData.getString("msg"), Toast.LENGTH_LONG).show();
                        break;
                    case LOADING_SHOW:
                        log.i("显示悬浮窗======");
                        // The placement travels in msg.obj, while the target activity comes from
                        // the field that showDropzone stored before posting.
                        MDKLogoPlaceType type = (MDKLogoPlaceType) msg.obj;
                        // Always takes the non-blur branch of showWaiting, so the view is not
                        // focusable and input passes through to the game.
                        showWaiting(activity, type, false);
                        break;
                    case LOADING_HIDE:
                        if (activity != null) {
                            hideWaiting(activity);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Not synchronized: the check-then-create assumes first use from one thread. The context
     * argument only matters on the first call.
     */
    public static MsgManager getDefaultMsgManager(Context context) {
        if (instance == null) {
            instance = new MsgManager(context);
        }
        return instance;
    }

    public void showMsg(String name) {
        sendNameMessage(name);
    }

    public void showDialog(String content) {
        log.i("显示对话框====");
        sendDialogMessage(content);
    }

    /**
     * Builds a top-centred, non-focusable, wrap-content overlay of system-alert type and hands it
     * to TipsPopupWindow, which is then told to run its enter animation; the context parameter is
     * not read, this.context is used.
     */
    private void showTipsWindow(String name, Context context) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.token = null;
        tipsWindow = new TipsPopupWindow(this.context, name, layoutParams);
        tipsWindow.startEnterAnimation();
    }

    private void sendNameMessage(String name) {
        Message msg = handler.obtainMessage(TIPS_SHOW);
        msg.obj = name;
        // The name is URL-encoded only for the log line; String.valueOf turns a null name into
        // "null" before encoding.
        log.d(msg.obj + " name=====" + URLEncoder.encode(String.valueOf(name)));
        handler.sendMessage(msg);
    }

    private void sendDialogMessage(String content) {
        Message msg = handler.obtainMessage(DIALOG_SHOW);
        Bundle data = new Bundle();
        data.putCharSequence("content", content);
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Same overlay set-up as the tips window, but centred and without FLAG_NOT_FOCUSABLE, so the
     * announcement can take focus; creating the AnnouncementWindow is the only step, and nothing
     * further is called on it here.
     */
    private void showAnnouncementWindow(String content, Context context) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.token = null;
        announcementWindow = new AnnouncementWindow(this.context, content, layoutParams);
    }
    
    /**
     * Posts the text in a Bundle so the toast is made on the main thread; it shows for
     * Toast.LENGTH_LONG.
     */
    public void showToast(String content){
        Message msg = handler.obtainMessage(TOAST_SHOW);
        Bundle data = new Bundle();
        data.putCharSequence("msg", content);
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * The activity must be stored before posting, because the handler reads the field rather than
     * the message.
     */
    public void showDropzone(Activity activity, MDKLogoPlaceType type) {
        this.activity = activity;
        Message msg = handler.obtainMessage(LOADING_SHOW);
        msg.obj = type;
        handler.sendMessage(msg);
    }

    /**
     * The argument is not read; the hide acts on the activity stored by the last showDropzone.
     */
    public void hideDropzone(Activity activity) {
        Message msg = handler.obtainMessage(LOADING_HIDE);
        handler.sendMessage(msg);
    }

    public void hideDropzone() {
        Message msg = handler.obtainMessage(LOADING_HIDE);
        handler.sendMessage(msg);
    }

    @SuppressLint("NewApi")
    protected final void showWaiting(Activity context, MDKLogoPlaceType type, boolean isBlur) {
        try {
            LayoutParams lp = null;
            if (isBlur) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_BLUR_BEHIND, PixelFormat.TRANSLUCENT);
                if (type == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                    lp.gravity = Gravity.LEFT | Gravity.TOP;
                } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                    lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                    lp.gravity = Gravity.RIGHT | Gravity.TOP;
                } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                }
            } else {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                if (type == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                    lp.gravity = Gravity.LEFT | Gravity.TOP;
                } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                    lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                    lp.gravity = Gravity.RIGHT | Gravity.TOP;
                } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                }
            }

            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The FlowView is built once and reused across shows until hideWaiting clears it; it
            // receives the same params and window manager used for the add.
            if (waitingView == null) {
                waitingView = new FlowView(context, lp, mWindowManager, type);
            }
            // The add is skipped for a finishing or destroyed activity; any error thrown while
            // building or adding is logged and swallowed.
            if (context != null && !context.isFinishing() && !context.isDestroyed()) {
                mWindowManager.addView(waitingView, lp);
            }
        } catch (Throwable e) {
            log.i("[showWaiting]");
            e.printStackTrace();
        }
    }

    /**
     * Removes the view through the given activity's window manager and drops the reference; with
     * no view shown it does nothing, and failures are logged, not thrown.
     */
    protected final void hideWaiting(Activity context) {
        try {
            if (waitingView != null) {
                WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.removeView(waitingView);
                waitingView = null;
            }
        } catch (Throwable e) {
            log.e("[showWaiting]", e);
        }
    }

}
