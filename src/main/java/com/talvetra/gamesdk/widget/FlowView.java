/*
 * Implements a draggable floating button that lives directly in a WindowManager window. Touches
 * move it by rewriting the shared layout params and calling updateViewLayout, with coordinates
 * measured from the screen corner given by logoPlace. A press that travels less than 30 pixels
 * counts as a tap. On release the button snaps to its nearest screen edge, and a tap opens the
 * left or right menu panel depending on which half of the screen it is in. While a panel is open
 * touches are ignored until a panel button collapses it. Back-key events go to a listener stored
 * by setOnKeyListener.
 */
package com.talvetra.gamesdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;

/**
 * 悬浮窗口控件
 */
public class FlowView extends LinearLayout implements View.OnClickListener {

    private Log4Android log = new Log4Android("FlowView");
    private Context context = null;
    private ImageView leftDropIcon = null;
    private ImageView leftArrow = null;
    private ImageView leftPersonCenter = null;
    private ImageView leftFeedback = null;
    private RelativeLayout leftPanel = null;
    private ImageView rightArrow = null;
    private ImageView rightPersonCenter = null;
    private ImageView rightFeedback = null;
    private RelativeLayout rightPanel = null;
    private View rootView = null;
    private View.OnKeyListener keyListener = null;
    /**
     * Set during ACTION_MOVE once the finger is 30 or more pixels from the press point on either
     * axis, and cleared on ACTION_DOWN; together with released it tells a tap from a drag inside
     * the dock methods.
     */
    private boolean moved = false;
    /**
     * True only while ACTION_UP is being handled; the dock methods open a panel only when this is
     * true and moved is false.
     */
    private boolean released = false;
    /**
     * True while a panel is shown; onTouchEvent then returns false without moving the view, so
     * dragging resumes only after updateDockVisibility(0).
     */
    private boolean expanded = false;
    //展开的面板，0 = 收缩,1 = 左侧面板, 2 = 右侧面板
    private int dockSide = 0;
    //悬浮按钮的位置
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Window that holds this view; only the dock methods use it, together with layoutParams, and
     * both are set only by the four-argument constructor.
     */
    private WindowManager windowManager = null;

    /**
     * Selects which dock method interprets touches, that is, from which screen corner
     * layoutParams.x and y are measured; if it matches none of the four checked values (for
     * example null), move and up events leave the position unchanged.
     */
    private MDKLogoPlaceType logoPlace;
    /**
     * Latest finger position in screen coordinates, refreshed on every handled touch event before
     * the dock methods read it.
     */
    private float rawTouchX;
    private float rawTouchY;
    /**
     * Finger position inside the view at ACTION_DOWN; subtracting it keeps the grabbed point under
     * the finger while dragging.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Screen position at ACTION_DOWN, compared with the current raw position for the 30-pixel tap
     * threshold.
     */
    private float rawStartX;
    private float rawStartY;

    /**
     * Inflation-only constructor: layoutParams, windowManager and logoPlace stay null here, while
     * the dock methods need them and only the other constructor sets them.
     */
    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        bindClickListeners();
    }

    /**
     * layoutParams is kept by reference and rewritten on every drag before being passed to
     * windowManager.updateViewLayout; context must be an Activity because the dock methods cast it
     * to one.
     */
    public FlowView(Context context, WindowManager.LayoutParams layoutParams, WindowManager windowManager,
                    MDKLogoPlaceType logoType) {
        super(context);
        this.context = context;
        this.layoutParams = layoutParams;
        this.logoPlace = logoType;

        log.i("lp.x = " + this.layoutParams.x + ",,, lp.y = " + this.layoutParams.y);

        this.windowManager = windowManager;
        initViews();
        bindClickListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        log.i("init------");
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as parent attaches the layout's views to this LinearLayout, so the
        // findViewById calls below search inside the widget itself.
        rootView = layoutInflater.inflate(MResource.getIdByName(context, "layout",
                "mdk_dropzone_lefttop"), this);

        leftPanel = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_drop_left"));
        leftPanel.setVisibility(View.VISIBLE);
        leftDropIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_drop_imageView1"));

        leftArrow = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_left_drop_left_arrow"));
        leftPersonCenter = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_left_drop_persion_center"));
        leftFeedback = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_dleft_rop_feedback"));

        rightPanel = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_drop_right"));
        rightPanel.setVisibility(View.GONE);

        rightArrow = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_right_drop_right_arrow"));
        rightPersonCenter = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_right_drop_persion_center"));
        rightFeedback = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_right_drop_feedback"));

        // Starts collapsed: the left panel made visible above is hidden again and only the drop
        // icon shows.
        updateDockVisibility(0);
        log.i("init------complete");
    }

    /**
     * 布局更新时，回调
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 绑定OnClickListener
     */
    public void setOnClickListener() {
        // Public entry for re-registering this view as the click handler of the six panel buttons;
        // it overloads the View method name without taking a listener.
        bindClickListeners();
    }

    /**
     * 设置OnClickListener
     */
    private void bindClickListeners() {
        leftArrow.setOnClickListener(this);
        leftPersonCenter.setOnClickListener(this);
        leftFeedback.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        rightPersonCenter.setOnClickListener(this);
        rightFeedback.setOnClickListener(this);
    }

    /**
     * 返回键点击事件监听器
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        log.i("setOnKeyListener-----");
        // Keeps the listener in a field instead of handing it to View, so it is invoked only from
        // onKeyDown and dispatchKeyEvent, and only for the back key.
        this.keyListener = listener;
    }

    /**
     * 通过该方法实现点击返回键的响应事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With a listener set, the back key is consumed here; otherwise, and for every other key,
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            log.i("onKeyDown====");
            if (keyListener != null) {
                this.keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 实现移动事件的监听
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // While a panel is expanded the event is not handled and false is returned, so the view
        // cannot be dragged.
        if (expanded) {
            result = false;
        } else {
            // Raw coordinates are stored in fields before the switch because the dock methods read
            // them from there.
            rawTouchX = event.getRawX();
            rawTouchY = event.getRawY();

            float touchX = event.getX();
            float touchY = event.getY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    released = false;
                    // Records the grab offset and starting raw position for this gesture; moved
                    // and released are reset so an earlier gesture cannot count as a tap.
                    touchStartX = touchX;
                    touchStartY = touchY;
                    rawStartX = rawTouchX;
                    rawStartY = rawTouchY;
                    log.i("x = " + rawTouchX + ", y = " + rawTouchY + ",mTouchStartX = "
                            + touchStartX + touchStartX + ",mTouchStartY = " + touchStartY);

                    break;
                case MotionEvent.ACTION_MOVE:
                    released = false;

                    // Each move repositions the view without snapping (type 0); the chosen method
                    // decides which corner the coordinates are relative to.
                    if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                        dockLeftUpper(0);
                    } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                        dockRightUpper(0);
                    } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                        dockRightLower(0);
                    } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                        dockLeftLower(0);
                    }

                    // Example: a press at (500, 800) moved to (520, 825) keeps moved false, while
                    // moving to (500, 831) sets it. moved is updated after the dock call, so that
                    // call sees the value from the previous move.
                    if (Math.abs(rawStartX - rawTouchX) >= 30
                            || Math.abs(rawStartY - rawTouchY) >= 30) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    log.i("U盘======");
                    // Set before the dock method runs so it can open a panel when the gesture was
                    // a tap.
                    released = true;
                    if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                        dockLeftUpper(1);
                    } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                        dockRightUpper(1);
                    } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                        dockRightLower(1);
                    } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                        dockLeftLower(1);
                    }

                    // Clears the grab offset once the gesture ends; the next ACTION_DOWN sets it
                    // again.
                    touchStartX = touchStartY = 0;
                    break;
                default:
                    break;
            }
            // Reached only when not expanded; the default View handling decides the returned
            // value.
            result = super.onTouchEvent(event);
        }

        return result;
    }

    /**
     * 实现点击返回键的监听
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        log.i("dispatchKeyEvent======");
        // The key action is not checked, so the listener receives both the down and the up event
        // of the back key, and both are consumed.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            log.i("dispatchKeyEvent----");
            if (keyListener != null) {
                this.keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 左侧靠上放置
     */
    private void dockLeftUpper(int type) {

        // Left-upper anchoring: x and y are the view's top-left position, computed as raw finger
        // position minus the grab offset. Example: a finger at (300, 500) that grabbed the view 40
        // px right and 20 px down from its corner gives (260, 480).
        int x = (int) (rawTouchX - touchStartX);
        int y = (int) (rawTouchY - touchStartY);
        layoutParams.x = x;
        layoutParams.y = y;

        log.i("lp.x = " + layoutParams.x + ",lp.y = " + layoutParams.y + "   更新浮动窗口位置参数 ");

        // type 1 (finger lifted) snaps to an edge and picks dockSide; type 0 only moves the view.
        if (type == 1) {

            // These casts require the view to have been created with an Activity context.
            float screenWidth = SDKKit.getWidth((Activity) context);
            float screenHeight = SDKKit.getHeight((Activity) context);
            float halfW = screenWidth / 2;
            float halfH = screenHeight / 2;

            log.i("lp.x = " + layoutParams.x + ", lp.y = " + layoutParams.y + ",harfW = "
                    + halfW + " ,harfH=" + halfH + ",screenWith = " + screenWidth
                    + ",scrrenHeight=" + screenHeight);

            // Half width and half height split the screen into quadrants, and in each quadrant the
            // nearer of its two outer edges wins. Example on 1080x1920: (260, 480) lies top-left
            // and 260 < 480, so x becomes 0. dockSide is 1 for the left half and 2 for the right
            // half.
            if ((layoutParams.x < halfW) && layoutParams.y < halfH) {
                if (layoutParams.x < layoutParams.y) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.y = 0;
                }
                dockSide = 1;
            } else if (layoutParams.x >= halfW && layoutParams.y < halfH) {
                log.i("右上角");
                // Compares the distance to the right edge with the distance to the top; snapping
                // right sets x to the full screen width.
                if ((screenWidth - layoutParams.x) < layoutParams.y) {
                    layoutParams.x = (int) screenWidth;
                } else {
                    layoutParams.y = 0;
                }
                dockSide = 2;

            } else if (layoutParams.x < halfW && layoutParams.y >= halfH) {

                // Bottom-left: compares the distance to the left edge with the distance to the
                // bottom; the bottom snap sets y to the full screen height.
                if (layoutParams.x < (screenHeight - layoutParams.y)) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.y = (int) screenHeight;
                }

                dockSide = 1;
            } else if (layoutParams.x >= halfW && layoutParams.y >= halfH) {

                if ((screenWidth - layoutParams.x) < (screenHeight - layoutParams.y)) {
                    layoutParams.x = (int) screenWidth;
                } else {
                    layoutParams.y = (int) screenHeight;
                }

                dockSide = 2;
            }

        }

        // A tap applies the position, then opens the panel picked by dockSide; a drag collapses
        // the view first, then applies the position. When released is true, type is always 1 and
        // the four quadrants cover every position, so dockSide has just been computed.
        if (released && !moved) {
            log.i("点击");

            windowManager.updateViewLayout(this, layoutParams);

            updateDockVisibility(dockSide);
        } else {
            log.i("移动");
            updateDockVisibility(0);

            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * 右侧靠上放置
     */
    private void dockRightUpper(int type) {
        // Right-upper anchoring: x is the gap between the view's right side and the screen's right
        // edge, and y is the top position.
        float screenWidth = SDKKit.getWidth((Activity) context);

        // Example: width 1080, finger at x 1000, view 100 wide grabbed 40 from its left: 1080 -
        // 1000 - (100 - 40) = 20 px from the right edge.
        int right = (int) (screenWidth - rawTouchX - (getWidth() - touchStartX));
        int y = (int) (rawTouchY - touchStartY);
        layoutParams.x = right;
        layoutParams.y = y;

        log.i("lp.x = " + layoutParams.x + ",lp.y = " + layoutParams.y
                + "   更新浮动窗口位置参数 right=" + right + "  ,x =" + rawTouchX);

        if (type == 1) {

            float screenHeight = SDKKit.getHeight((Activity) context);
            float halfW = screenWidth / 2;
            float halfH = screenHeight / 2;

            // Because x counts from the right, screenWidth - x below half width means the view is
            // in the left half (dockSide 1); x = screenWidth snaps it to the left edge and x = 0
            // snaps it to the right edge.
            if ((screenWidth - layoutParams.x) < halfW && layoutParams.y < halfH) {
                if ((screenWidth - layoutParams.x) < layoutParams.y) {
                    layoutParams.x = (int) screenWidth;
                } else {
                    layoutParams.y = 0;
                }
                dockSide = 1;
            } else if (((screenWidth - layoutParams.x) >= halfW) && layoutParams.y < halfH) {
                log.i("右上角");
                // Right half: x itself is the distance to the right edge and is compared with the
                // distance to the top.
                if (layoutParams.x < layoutParams.y) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.y = 0;
                }
                dockSide = 2;

            } else if (((screenWidth - layoutParams.x) < halfW) && layoutParams.y >= halfH) {

                if ((screenWidth - layoutParams.x) < (screenHeight - layoutParams.y)) {
                    layoutParams.x = (int) screenWidth;
                } else {
                    layoutParams.y = (int) screenHeight;
                }

                dockSide = 1;
            } else if (((screenWidth - layoutParams.x) >= halfW) && layoutParams.y >= halfH) {

                if (layoutParams.x < (screenHeight - layoutParams.y)) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.y = (int) screenHeight;
                }

                dockSide = 2;
            }

        }

        if (released && !moved) {
            log.i("点击");

            windowManager.updateViewLayout(this, layoutParams);

            updateDockVisibility(dockSide);
        } else {
            log.i("移动");
            updateDockVisibility(0);

            windowManager.updateViewLayout(this, layoutParams);
        }

    }

    /**
     * 右侧靠下放置
     */
    private void dockRightLower(int type) {
        // Right-lower anchoring: both coordinates are gaps from the right and bottom edges,
        // derived as in dockRightUpper using the view's width and height.
        float screenWidth = SDKKit.getWidth((Activity) context);
        float screenHeight = SDKKit.getHeight((Activity) context);
        int right = (int) (screenWidth - rawTouchX - (getWidth() - touchStartX));
        // Example: height 1920, finger at y 1800, view 100 tall grabbed 30 from its top: 1920 -
        // 1800 - 70 = 50 px above the bottom edge.
        int bottom = (int) (screenHeight - rawTouchY - (getHeight() - touchStartY));
        layoutParams.x = right;
        layoutParams.y = bottom;

        log.i("lp.x = " + layoutParams.x + ",lp.y = " + layoutParams.y + "   更新浮动窗口位置参数 ");

        if (type == 1) {

            float halfW = screenWidth / 2;
            float halfH = screenHeight / 2;

            log.i("lp.x = " + layoutParams.x + ", lp.y = " + layoutParams.y + ",harfW = "
                    + halfW + " ,harfH=" + halfH + ",screenWith = " + screenWidth
                    + ",scrrenHeight=" + screenHeight);

            // Here screenHeight - y is the distance from the top, so y = screenHeight snaps to the
            // top edge and y = 0 to the bottom; the quadrant tests use these mirrored distances.
            if ((screenWidth - layoutParams.x) < halfW && (screenHeight - layoutParams.y) < halfH) {
                if ((screenWidth - layoutParams.x) < (screenHeight - layoutParams.y)) {
                    layoutParams.x = (int) screenWidth;
                } else {
                    layoutParams.y = (int) screenHeight;
                }
                dockSide = 1;
            } else if (((screenWidth - layoutParams.x) >= halfW)
                    && (screenHeight - layoutParams.y) < halfH) {
                log.i("右上角");
                if (layoutParams.x < (screenHeight - layoutParams.y)) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.y = (int) screenHeight;
                }
                dockSide = 2;

            } else if (((screenWidth - layoutParams.x) < halfW)
                    && (screenHeight - layoutParams.y) >= halfH) {

                if ((screenWidth - layoutParams.x) < layoutParams.y) {
                    layoutParams.x = (int) screenWidth;

                } else {
                    layoutParams.y = 0;
                }

                dockSide = 1;
            } else if (((screenWidth - layoutParams.x) >= halfW)
                    && (screenHeight - layoutParams.y) >= halfH) {

                if (layoutParams.x < layoutParams.y) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.y = 0;
                }

                dockSide = 2;
            }
        }

        if (released && !moved) {
            log.i("点击");
            windowManager.updateViewLayout(this, layoutParams);

            updateDockVisibility(dockSide);
        } else {
            log.i("移动");
            updateDockVisibility(0);
            windowManager.updateViewLayout(this, layoutParams);
        }

    }

    /**
     * 左侧靠下放置
     */
    private void dockLeftLower(int type) {
        // Left-lower anchoring: x is the left position and y the gap between the view's bottom and
        // the screen's bottom, computed as in dockRightLower.
        float screenHeight = SDKKit.getHeight((Activity) context);

        int left = (int) (rawTouchX - touchStartX);
        int bottom = (int) (screenHeight - rawTouchY - (getHeight() - touchStartY));
        layoutParams.x = left;
        layoutParams.y = bottom;
        log.i("lp.x = " + layoutParams.x + ",lp.y = " + layoutParams.y + "   更新浮动窗口位置参数 ");

        if (type == 1) {
            float screenWidth = SDKKit.getWidth((Activity) context);
            float halfW = screenWidth / 2;
            float halfH = screenHeight / 2;
            log.i("lp.x = " + layoutParams.x + ", lp.y = " + layoutParams.y + ",harfW = "
                    + halfW + " ,harfH=" + halfH + ",screenWith = " + screenWidth
                    + ",scrrenHeight=" + screenHeight);

            // Mirrored vertically: screenHeight - y is the distance from the top, so a small value
            // means the upper half, and y = screenHeight snaps to the top edge.
            if (layoutParams.x < halfW && (screenHeight - layoutParams.y) < halfH) {
                if (layoutParams.x < (screenHeight - layoutParams.y)) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.y = (int) screenHeight;
                }
                dockSide = 1;
            } else if (layoutParams.x >= halfW && (screenHeight - layoutParams.y) < halfH) {
                log.i("右上角");
                if ((screenWidth - layoutParams.x) < (screenHeight - layoutParams.y)) {
                    layoutParams.x = (int) screenWidth;
                } else {
                    layoutParams.y = (int) screenHeight;
                }
                dockSide = 2;

            } else if (layoutParams.x < halfW && (screenHeight - layoutParams.y) >= halfH) {

                if (layoutParams.x < layoutParams.y) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.y = 0;
                }

                dockSide = 1;
            } else if (layoutParams.x >= halfW && (screenHeight - layoutParams.y) >= halfH) {

                if ((screenWidth - layoutParams.x) < layoutParams.y) {
                    layoutParams.x = (int) screenWidth;
                } else {
                    layoutParams.y = 0;
                }

                dockSide = 2;
            }

        }

        if (released && !moved) {
            log.i("点击");

            windowManager.updateViewLayout(this, layoutParams);

            updateDockVisibility(dockSide);
        } else {
            log.i("移动");
            updateDockVisibility(0);

            windowManager.updateViewLayout(this, layoutParams);
        }

    }

    /**
     * 实现点击事件的监听
     */
    @Override
    public void onClick(View v) {
        // The three checks are independent; every button collapses the panel, which also lets
        // dragging resume.
        if (v == leftArrow || v == rightArrow) {
            log.i("点击了箭头");
            updateDockVisibility(0);
        }
        if (v == leftPersonCenter || v == rightPersonCenter) {
            log.i("点击了个人中心");
            updateDockVisibility(0);
            // The personal-center and feedback screens are started from intents built by MDKLaunch
            // and MDKOperate, after the panel has collapsed.
            Intent it = new MDKLaunch().getPersionalCenterActivityIntet(context);
            this.context.startActivity(it);
        }
        if (v == leftFeedback || v == rightFeedback) {
            log.i("点击了意见反馈");
            updateDockVisibility(0);
            Intent it = new MDKOperate().getFeedbackActivityIntent(context);
            this.context.startActivity(it);
        }
    }

    /**
     * 更新Panel和Image的显示属性
     */
    private void updateDockVisibility(int type) {
        log.i("type = " + type);
        // 0 collapses to the icon alone so touches move the view, 1 shows the left panel and 2 the
        // right panel; any other value changes nothing.
        if (type == 0) {
            // 收缩状态
            this.expanded = false;
            this.leftDropIcon.setVisibility(View.VISIBLE);
            this.leftPanel.setVisibility(View.GONE);
            this.rightPanel.setVisibility(View.GONE);
        } else if (type == 1) {
            this.expanded = true;
            // Both expanded states hide the drop icon, and the expanded flag makes onTouchEvent
            // ignore touches until state 0 is set again.
            this.leftDropIcon.setVisibility(View.GONE);
            this.leftPanel.setVisibility(View.VISIBLE);
            this.rightPanel.setVisibility(View.GONE);
        } else if (type == 2) {
            this.expanded = true;
            this.leftDropIcon.setVisibility(View.GONE);
            this.leftPanel.setVisibility(View.GONE);

            // Adds a LEFT_OF rule tying the right panel to the drop icon's id each time state 2 is
            // entered, before the panel is made visible.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightPanel
                    .getLayoutParams();
            // 目标放到使用控件的左边
            params.addRule(RelativeLayout.LEFT_OF, leftDropIcon.getId());
            this.rightPanel.setLayoutParams(params);
            this.rightPanel.setVisibility(View.VISIBLE);
        }
    }
}
