/*
 * Shows a welcome banner with the user name in its own WindowManager window and slides it in and
 * out. The constructor inflates the layout into a container, adds the container to the window
 * hidden, and fills in the text. startEnterAnimation waits one second, shows the banner and slides
 * the toast down over one second. When that animation ends, revomeFromWindow waits two more
 * seconds, slides the toast back up over one second, and then removes the container from the
 * window.
 */
package com.talvetra.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.log.Log4Android;

/**
 * 登陆成功欢迎提示框
 */
public class TipsPopupWindow {
    private Log4Android log = new Log4Android(this);

    private Context context;

    // 添加到窗口的容器
    private FrameLayout container;

    private View contentView;

    /**
     * Inner view found by id; both animations run on it, and when it is null neither animation
     * starts and nothing removes the container.
     */
    private View toastView;

    @SuppressLint("NewApi")
    public TipsPopupWindow(Context context, String userName, WindowManager.LayoutParams popupWindowLayoutParams) {
        this.context = context;
        this.container = new FrameLayout(this.context);
        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(context, "layout",
                "mdk_toast_login"), null);

        this.container.setLayoutParams(popupWindowLayoutParams);
        this.container.addView(contentView);

        WindowManager windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);

        // The container is attached right away but set to GONE below, so it takes no visible space
        // until the enter animation starts.
        windowManager.addView(this.container, this.container.getLayoutParams());

        this.toastView = this.container.findViewById(MResource.getIdByName(context, "id",
                "layout_toast"));

        TextView welcomeView = (TextView) this.container.findViewById(MResource.getIdByName(context,
                "id", "txt_welcome"));
        welcomeView.setText(userName + ",欢迎回来");// 显示内容
        this.container.setVisibility(View.GONE);
    }

    public void startEnterAnimation() {
        if (this.toastView != null) {

            // The one-second delay is posted on toastView; visibility is switched on and the
            // position is read inside the runnable, after the delay.
            this.toastView.postDelayed(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    container.setVisibility(View.VISIBLE);

                    Rect rect = new Rect();
                    toastView.getGlobalVisibleRect(rect);
                    // 得到view的x和y坐标
                    int location[] = new int[2];

                    toastView.getLocationInWindow(location);

                    // Vertical travel ends at the toast's window y and starts one toast height
                    // above it; for example, y 200 with height 80 goes from 120 to 200. Both
                    // horizontal values are location[0], so there is no horizontal travel.
                    TranslateAnimation enterAnimation = new TranslateAnimation(location[0],
                            location[0], location[1] - toastView.getHeight(), location[1]);

                    log.w("location1[0]=" + location[0] + ",location1[1]=" + location[1]
                            + ",top=" + rect.top);

                    enterAnimation.setDuration(1000);
                    enterAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Chains straight into the dismiss sequence once the slide-in
                            // finishes.
                            revomeFromWindow();
                        }
                    });

                    toastView.startAnimation(enterAnimation);// 开始动画
                }
            }, 1000);
        }
    }

    /**
     * Reverses the enter path, moving from location[1] to one toast height above it, and starts
     * only after delayTime milliseconds.
     */
    private void playDismissAnimation(int location[], int delayTime) {
        if (this.toastView != null) {
            final TranslateAnimation dismissAnimation = new TranslateAnimation(location[0],
                    location[0], location[1], location[1] - this.toastView.getHeight());
            dismissAnimation.setDuration(1000);
            dismissAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only here is the container taken off the window, so it stays attached until
                    // this animation finishes.
                    WindowManager windowManager = (WindowManager) TipsPopupWindow.this.context
                            .getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(TipsPopupWindow.this.container);
                }
            });

            this.toastView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastView.startAnimation(dismissAnimation);// 开始动画
                }
            }, delayTime);
        }
    }

    /**
     * Public, so callers can also start the delayed dismiss directly, without the enter animation.
     */
    public void revomeFromWindow() {
        if (this.toastView != null) {
            // 得到view的x和y坐标
            int location[] = new int[2];
            this.toastView.getLocationInWindow(location);
            playDismissAnimation(location, 2000);
        }
    }

    /**
     * 设置可见
     */
    public void setVisiable(boolean visiable) {
        // Toggles only the inflated content, not the container, whose visibility the enter
        // animation controls.
        this.contentView.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }
}
