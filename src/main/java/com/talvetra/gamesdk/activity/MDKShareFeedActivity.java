/*
 * Builds a dark, full-screen share page entirely in code: a title bar with an edit icon, an
 * optional preview image, the share text and a share button, stacked in a vertical LinearLayout.
 * onCreate reads the screen size first, then the intent extras, then builds the views, because
 * image sizing needs the screen size and the content view needs shareContent resolved. The edit
 * dialog rewrites shareContent and the text shown on screen. The share button passes shareContent,
 * the image and the other extras to MDKOperate, picking a file or URL call by how the image path
 * was classified. A successful share callback returns RESULT_OK and finishes.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.trade.AsyncTaskActivity;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Callers pass the KEY_SHARE_* extras, and all of them are optional; missing content falls back to
 * a default text in parseIntent.
 */
public class MDKShareFeedActivity extends AsyncTaskActivity {

    /**
     * This extra holds either a local file path or a URL, and parseIntent tells them apart with
     * StringUtils.isURL.
     */
    public static final String KEY_SHARE_IMAGE_URL = "share_image_Url";
    public static final String KEY_SHARE_CONTENT = "share_content";
    public static final String KEY_SHARE_Scheme = "share_scheme";
    public static final String KEY_SHARE_CallBackId = "share_call_backid";
    public static final String KEY_SHARE_SUMM = "share_summ";

    private Log4Android logger = new Log4Android(this);

    private LinearLayout rootLayout = null;
    /**
     * Image path or URL exactly as received; null or empty means the share goes out without an
     * image.
     */
    private String imageUrl = null;
    /**
     * Full share text; the screen may show only a truncated form, but sharing and editing always
     * update or read this field.
     */
    private String shareContent = null;
    private String shareScheme = null;
    private String callBackId = null;
    private String shareSummary = null;
    //是否本地图片
    private boolean isLocalFile = true;

    private ImageView shareImageView;
    /**
     * Created by addContentView; showEditDialog reads its text, so the edit icon relies on
     * initViews having finished.
     */
    private TextView contentView = null;


    //截图的设计宽高
    private float portraitDesignWidth = 1080;
    /**
     * These reference sizes divide the real screen size in addImageView to get a scale factor per
     * axis. Only the landscape pair or the portrait pair is used, chosen by the orientation at
     * creation time.
     */
    private float portraitDesignHeight = 1920;
    private float landscapeDesignWidth = 1920;
    private float landscapeDesignHeight = 1080;
    //屏幕宽高
    private int screenWidth = 0;
    /**
     * Filled in pixels by initScreenSize before initViews runs; left at 0, every computed image
     * size would be 0.
     */
    private int screenHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: addImageView scales by screenWidth and screenHeight, and addContentView
        // needs shareContent from parseIntent, so both must be set before initViews.
        initScreenSize();
        initData();
        initViews();

    }

    /**
     * 解析Intent中的数据
     */
    private void parseIntent() {

        imageUrl = getIntent().getStringExtra(KEY_SHARE_IMAGE_URL);
        logger.i("mImageUrl = " + imageUrl);
        shareContent = getIntent().getStringExtra(KEY_SHARE_CONTENT);
        logger.i("mContent = " + shareContent);
        shareScheme = getIntent().getStringExtra(KEY_SHARE_Scheme);
        callBackId = getIntent().getStringExtra(KEY_SHARE_CallBackId);
        shareSummary = getIntent().getStringExtra(KEY_SHARE_SUMM);



        // A value that is not a URL is treated as a local path and checked on disk; a missing file
        // sets CLIENT_PARAMETERS with an emsg extra and calls finish. A URL only clears
        // isLocalFile, so no local decode or file share is attempted for it.
        if (!StringUtils.isEmpty(imageUrl)) {
            if (!StringUtils.isURL(imageUrl)) {
                File file = new File(this.imageUrl);
                if (!file.exists()) {
                    Intent result = new Intent();
                    result.putExtra("emsg", "客户端参数错误(image file not exist)");
                    this.setResult(MDKError.CLIENT_PARAMETERS, result);
                    this.finish();
                }
            } else {
                isLocalFile = false;
            }
        }

        // Empty or missing content gets a default text, so the preview and the share call always
        // carry a message.
        if(StringUtils.isEmpty(shareContent)) {
            shareContent = "又是一个不错的成绩，赶紧来超越我吧~~";
        }

    }

    private void initData() {
        parseIntent();
    }

    /**
     * Views are appended to rootLayout in this order, so this is the top-to-bottom order on
     * screen. The three spacers each have weight 1 and wrap_content height, so they split the
     * leftover vertical space equally below the image, the text and the button.
     */
    private void initViews() {
        createRootLayout();
        createTitleBar();
        addImageView();
        addSpacer(1.0f);
        addContentView();
        addSpacer(1.0f);
        addShareButton();
        addSpacer(1.0f);

    }

    /**
     * Must run first, because every later add method appends to rootLayout.
     */
    private void createRootLayout() {
        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.rgb(45, 45, 45));
        this.setContentView(rootLayout);
    }

    private void createTitleBar() {
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout titleLayout = new RelativeLayout(this);
        titleLayoutParams.setMargins(0, 16, 0, 30);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.setMargins(0, 20, 0, 20);

        TextView titleBar = new TextView(this);
        titleBar.setText("分享");
        titleBar.setTextSize(20);
        titleBar.setTextColor(Color.rgb(255, 255, 255));
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setPadding(0, 20, 10, 10);

        titleLayout.addView(titleBar, titleParams);


        //编辑按钮
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(60, 60);
        // A fixed 60x60 px edit icon, pinned to the right edge and vertically centred in the title
        // row.
        editParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL);
        editParams.setMargins(0, 0, 15, 0);

        ImageView editButton = new ImageView(this);
        // The drawable id is looked up by name at runtime through MResource rather than a
        // generated constant.
        Bitmap editBitmap = BitmapFactory.decodeResource(getResources(),
                MResource.getIdByName(this, "drawable", "mdk_share_edit"));
        editButton.setImageBitmap(editBitmap);
        editButton.setScaleType(ImageView.ScaleType.FIT_XY);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        titleLayout.addView(editButton, editParams);

        rootLayout.addView(titleLayout, titleLayoutParams);
    }

    /**
     * Prefills the editor with the displayed text, not with shareContent. When the text was
     * truncated, the dialog starts from the first 20 characters plus the ellipsis.
     */
    private void showEditDialog() {
        final EditText editText = new EditText(this);
        String contentStr = contentView.getText().toString().trim();
        if(StringUtils.isEmpty(contentStr)) {
            editText.setHint("请输入分享的内容");
        } else {
            editText.setText(contentStr);
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);

        Dialog editDialog = builder.setTitle("分享").setView(editText).setNegativeButton("取消",
                null).setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Non-empty input replaces shareContent in full. Input over 20 characters
                        // is shown as its first 20 plus "...", so 26 characters show 20 and the
                        // ellipsis. Empty input shows a toast and keeps the dialog open for
                        // another try.
                        String content = editText.getText().toString().trim();
                        //如果内容长度大于20,截取content显示
                        if (!StringUtils.isEmpty(content) && content.length() > 20) {
                            shareContent = content;
                            contentView.setText(shareContent.substring(0, 20) + "...");
                            closeDialog(dialog);
                        } else if(!StringUtils.isEmpty(content)){
                            shareContent = content;
                            contentView.setText(shareContent);
                            //关闭dialog
                            closeDialog(dialog);
                        } else {
                            Toast.makeText(MDKShareFeedActivity.this, "请输入分享的内容", Toast.LENGTH_SHORT).show();
                            //不关闭dialog
                            notCloseDialog(dialog);
                        }

                    }
                }).create();
        // Requests the soft keyboard as the dialog opens, so the user can type at once.
        editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        editDialog.show();

    }

    /**
     * Reaches the private mShowing field declared on the dialog's superclass through reflection
     * and sets it to true, so the following dismiss() really closes the dialog. If the field
     * cannot be found or accessed, the exception is printed and dismiss() is skipped.
     */
    protected void closeDialog(DialogInterface dialog){
        try {
            Field field =dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
       		/*
       		 * 将mShowing变量设为true，使dismiss()能关闭对话框
       		 */
            field.set(dialog, true);
            dialog.dismiss();

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counterpart of closeDialog for rejected input. With mShowing forced to false, the dialog
     * counts as already closed, so dismiss() leaves it on screen and the typed text stays there
     * for correction.
     */
    protected void notCloseDialog(DialogInterface dialog){
        try {
            Field field =dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            /*
             * 将mShowing变量设为false，表示对话框已关闭
             */
            field.set(dialog, false);
            dialog.dismiss();

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Computes a fixed box for the preview from the screen size and always adds shareImageView to
     * rootLayout. The view is visible with a resized bitmap when a local image decodes, and GONE
     * otherwise so it takes no space. URL images are never decoded here, so they get no preview.
     */
    private void addImageView() {
        Bitmap bitmap = null;
        // Only local paths are decoded; this full-size bitmap is used only to compare its
        // dimensions inside loadResizedImageInto.
        if (!StringUtils.isEmpty(imageUrl) && isLocalFile) {
            bitmap = BitmapFactory.decodeFile(imageUrl);
        }
        shareImageView = new ImageView(this);
        shareImageView.setBackgroundColor(Color.WHITE);

        // Uses a thicker white border on screens larger than 480x800 px.
        if (screenWidth > 480 && screenHeight > 800) {
            shareImageView.setPadding(4, 4, 4, 4);
        } else {
            shareImageView.setPadding(2, 2, 2, 2);
        }
        // The landscape box targets 600x500 at the 1920x1080 design size, scaled by the smaller
        // axis ratio so it fits both ways. At 2340x1080, ratioW is 1.21875 and ratioH is 1.0,
        // giving 600 by 500. At 1280x720 both ratios are about 0.667, giving about 400 by 333.
        if (isLandscape(this)) {
            float width, height;
            float ratioW = screenWidth / landscapeDesignWidth;
            float ratioH = screenHeight / landscapeDesignHeight;
            if (ratioW > ratioH) {
                width = (int) (ratioH * 600);
                height = 500 * ratioH;
                logger.d("width=" + width + ",mHeight=" + height + ",rationH=" + ratioH + "W=" + screenWidth + ",H=" + screenHeight + "SWP=" + portraitDesignWidth + ",SHP=" + portraitDesignHeight + ",SWL=" + landscapeDesignWidth + ",SHL=" + landscapeDesignHeight);
            } else {
                width = 600 * ratioW;
                height = (int) (500 * ratioW);
                logger.d("width=" + width + ",mHeight=" + height + ",ratioW=" + ratioW + "W=" + screenWidth + ",H=" + screenHeight + "SWP=" + portraitDesignWidth + ",SHP=" + portraitDesignHeight + ",SWL=" + landscapeDesignWidth + ",SHL=" + landscapeDesignHeight);
            }
            logger.d("mIsFile=" + isLocalFile);
            if (bitmap != null) {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) width, (int) height);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;

                shareImageView.setVisibility(View.VISIBLE);
                loadResizedImageInto(bitmap, width, height, shareImageView, rootLayout, imageParams);
            } else {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) width, (int) height);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                logger.d("没有和窜图片时bitmap=" + bitmap);
                shareImageView.setVisibility(View.GONE);
                rootLayout.addView(shareImageView, imageParams);
            }
        } else {

            // The portrait box targets 500x800 at the 1080x1920 design size, again scaled by the
            // smaller ratio. For example, 1080x2340 gives ratioW 1.0 and ratioH 1.21875, hence 500
            // by 800.
            float width, height;
            float ratioW = screenWidth / portraitDesignWidth;
            float ratioH = screenHeight / portraitDesignHeight;
            if (ratioW > ratioH) {
                width = (int) (ratioH * 500);
                height = 800 * ratioH;
                logger.d("高位800");
            } else {
                width = 500 * ratioW;
                height = (int) (800 * ratioW);
            }

            if (bitmap != null) {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) width, (int) height);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;

                shareImageView.setVisibility(View.VISIBLE);
                loadResizedImageInto(bitmap, width, height, shareImageView, rootLayout, imageParams);
            } else {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) width, (int) height);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;

                // The view is still added without an image, so rootLayout holds the same children
                // either way.
                shareImageView.setVisibility(View.GONE);
                rootLayout.addView(shareImageView, imageParams);
            }
        }
    }

    /**
     * Shows at most 20 characters of shareContent followed by "...", centred; the full text stays
     * in shareContent for sharing.
     */
    private void addContentView() {
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        contentView = new TextView(this);
        String newContent;
        if (!StringUtils.isEmpty(shareContent) && shareContent.length() > 20) {
            newContent = shareContent.substring(0, 20) + "...";
        } else {
            newContent = shareContent;
        }
        contentView.setText(newContent);
        contentView.setTextSize(16);
        contentView.setTextColor(Color.rgb(192, 192, 192));
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(20, 20, 10, 10);

        rootLayout.addView(contentView, contentParams);
    }

    private void addSpacer(float weight) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = weight;

        View v = new View(this);

        rootLayout.addView(v, params);

    }

    /**
     * The button's size comes from its text and padding, and its background drawable is resolved
     * by name, like the edit icon.
     */
    private void addShareButton() {

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.gravity = Gravity.CENTER_HORIZONTAL;
        btnParams.bottomMargin = 20;

        Button btn = new Button(this);
        btn.setLayoutParams(btnParams);
        btn.setTextColor(Color.rgb(255, 255, 255));
        btn.setPadding(50, 10, 50, 10);
        btn.setTextSize(20);
        btn.setBackgroundResource(MResource.getIdByName(this, "drawable", "mdk_btn_share"));
        btn.setText("分享");

        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // There are three routes: no image shares text only with a null file, a local path
                // is sent as a File, and a URL goes through shareToFeedWithUrl. An MDKException
                // from any of them is only printed, so the screen stays open with no message.
                if (StringUtils.isEmpty(imageUrl)) {
                    try {
                        new MDKOperate().shareToFeed(MDKShareFeedActivity.this, shareCallback, shareContent, null, shareScheme, callBackId, shareSummary);
                    } catch (MDKException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (isLocalFile) {
                        File file = new File(imageUrl);
                        try {
                            new MDKOperate().shareToFeed(MDKShareFeedActivity.this, shareCallback, shareContent, file, shareScheme, callBackId, shareSummary);
                        } catch (MDKException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            new MDKOperate().shareToFeedWithUrl(MDKShareFeedActivity.this, shareCallback, shareContent, imageUrl, shareScheme, callBackId, shareSummary);
                        } catch (MDKException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        rootLayout.addView(btn, btnParams);

    }

    /**
     * 分享回调
     */
    HttpCallBack<Object> shareCallback = new HttpCallBack<Object>() {

        // This callback is passed to every share call. Cancel and failure do nothing, so only a
        // successful share changes the screen, by returning RESULT_OK to the caller and finishing.
        @Override
        public void doCancel() {

        }

        @Override
        public void doSucess(Object t, String... args) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void doFailure(Exception error, int errorCode) {

        }
    };

    /**
     * Resize and load bitmap into ImageView
     *
     * @param bitmap
     * @param width  width of ImageView
     * @param height height of ImageView
     */
    private void loadResizedImageInto(Bitmap bitmap, float width, float height,
                                      ImageView imageView, LinearLayout parent, LinearLayout.LayoutParams imageParams) {
        Bitmap newBitmap;
        // When the decoded image exceeds the box on both axes, it is decoded again from imageUrl
        // at the box size. Otherwise the target keeps a 1.2 width-to-height ratio inside the box.
        // For portrait 500x800 the ratio 0.625 is below 1.2, giving 500x416; for landscape 600x500
        // the ratio is exactly 1.2, giving 600x500. In every branch the view keeps the size from
        // imageParams, and FIT_XY stretches the bitmap to it.
        if (bitmap.getWidth() > width && bitmap.getHeight() > height) {
            newBitmap = ImageUtil.loadResizedImage(new File(imageUrl),
                    (int) width, (int) height);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(newBitmap);
            parent.addView(imageView, imageParams);
        } else if (width / height >= 1.2) {
            newBitmap = ImageUtil.loadResizedImage(new File(imageUrl),
                    (int) (1.2 * height), (int) height);
            imageView.setImageBitmap(newBitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            parent.addView(imageView, imageParams);
        } else if (width / height < 1.2) {
            newBitmap = ImageUtil.loadResizedImage(new File(imageUrl),
                    (int) width, (int) (width / 1.2));
            imageView.setImageBitmap(newBitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            parent.addView(imageView, imageParams);
        }
    }

    /**
     * Converts dp to pixels with the display density and adds 0.5 to round to the nearest pixel;
     * at density 1.5, 15 dp gives 22.5 + 0.5, which is 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the current configuration, so the preview box follows the orientation when the views
     * are built.
     */
    private boolean isLandscape(Context context) {
        return Configuration.ORIENTATION_LANDSCAPE == context.getResources()
                .getConfiguration().orientation;
    }

    @SuppressWarnings("deprecation")
    private void initScreenSize() {
        // The deprecated Display getters report the display size in pixels; these values feed the
        // scale ratios in addImageView.
        Display display = this.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        logger.d("w=" + screenWidth + ",h=" + screenHeight);
    }

}
