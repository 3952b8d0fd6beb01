/*
 * Shows a server announcement page in a WebView that fills this RelativeLayout, and reports
 * closing through listeners the owner sets. Building the view inflates the layout, sizes the
 * WebView from the screen, installs error handling and the "aobj" JavaScript bridge, then POSTs
 * the app key to the announcement endpoint. On a load error the page is replaced with a local
 * "page not found" screen, whose control either reloads through the bridge or follows a link. Page
 * script closes the window through onWindowClose, which runs the stored click listener, and the
 * Back key goes to the stored key listener in dispatchKeyEvent.
 */
package com.talvetra.gamesdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import org.apache.http.util.EncodingUtils;

class AnnouncementView extends RelativeLayout {
    /**
     * Base endpoint, taken from the gamesdk.server system property or the default host.
     * onReceivedError compares failing URLs with this exact string, trailing '?' included, to pick
     * which error page to show.
     */
    private static String url = System.getProperty("gamesdk.server", "https://game.example") + "/sdk/gameinner/announcement/index?";
    private Context mContext = null;
    private WebView mWebView;
    private OnKeyListener mOnKeyListener = null;
    private OnClickListener mOnClickListener = null;
    private View popView = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private Log4Android log = new Log4Android("AnnouncementView");

    /**
     * Both shorter constructors end here, so every instance inflates, sizes and starts loading as
     * soon as it is built. mContext must be set before initView, which reads it throughout.
     */
    public AnnouncementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public AnnouncementView(Context context) {
        this(context, null);
    }

    public AnnouncementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = layoutInflater.inflate(MResource.getIdByName(mContext,
                "layout", "mdk_announcement_layout"), this);
        mWebView = (WebView) popView.findViewById(MResource.getIdByName(mContext,
                "id", "mdk_notice_webview"));
        // The client, JavaScript and the "aobj" bridge are set before loadUrl, so the first page
        // load already has error handling and can call window.aobj.
        initWebView();
        setWebViewLayoutParams();
        mWebView.addJavascriptInterface(new WebViewInterface(), "aobj");
        loadUrl();
    }

    /**
     * Requires mContext to be an Activity, because it is cast to read the screen size. In
     * landscape the two readings are swapped into width and height. In portrait the view is as
     * wide as the screen and 80 px taller, with 25 px side margins, e.g. a width of 720 gives 720
     * x 800.
     */
    private void setWebViewLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        screenWidth = SDKKit.getWidth((Activity) mContext);
        screenHeight = SDKKit.getHeight((Activity) mContext);
        if (SDKKit.isLandScape(mContext)) {
            layoutParams.width = screenHeight;
            layoutParams.height = screenWidth;
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = screenWidth + 80;
            layoutParams.setMargins(25, 0, 25, 0);
        }
        mWebView.setLayoutParams(layoutParams);
    }

    private void loadUrl() {
        // Sends the app key as the POST body of the announcement request; reload() calls this
        // again to repeat the same request.
        String postData = "appid=" + MDKAuthentication.defaultAuthentication().getAppKey();
        mWebView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        //清除cookies
        SDKKit.defaultkit().clearCookies(mContext);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        //不使用缓存，只用网络加载
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                log.i("failingUrl========" + failingUrl);
                // Only a failure of the announcement endpoint itself gets the full replacement
                // document, whose button calls reload() and reaches WebViewInterface.reload
                // through the bridge. Any other failing URL gets a link back to that URL instead.
                if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                    String head = "<head>" +
                            "<script type='text/javascript'> " +
                            "function reload() { window.aobj.reload();} " +
                            "</script>" +
                            "</head>";
                    String data = "<body>" + "<article>" +
                            "<h1 style='text-align: center;'>找不到网页</h1>" +
                            "<ul style='text-align: left;'>" +
                            "<li>可能原因：</li>" +
                            "<li>此网页可能暂时出现故障</li>" +
                            "<li>输入的网址不正确</li>" +
                            "<li>没有网络信号或数据连接</li>" + "" +
                            "</ul>" +
                            "</article>" +
                            "<input type='button' value='重新加载' " +
                            "style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'"
                            + "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  " +
                            "onclick='reload()' /></body>";
                    // With a null base URL and failingUrl as the history URL, the failed address
                    // is recorded as the history entry for the generated page.
                    view.loadDataWithBaseURL(null, "<html>" + head + data
                            + "</html>", "text/html", "utf-8", failingUrl);
                } else {
                    // 对URL中会破坏HTML属性或JS字符串的字符进行编码
                    String safeUrl = String.valueOf(failingUrl).replace("\\", "%5C").replace("\"", "%22")
                            .replace("'", "%27").replace("<", "%3C").replace(">", "%3E")
                            .replace("\n", "%0A").replace("\r", "%0D");
                    String data = "<body>" + "<article>" +
                            "<h1 style='text-align: center; margin:40px auto;'>找不到网页</h1>" +
                            "<ul style='text-align: left;'>" +
                            "<li>可能原因：</li>" +
                            "<li>此网页可能暂时出现故障</li>" +
                            "<li>输入的网址不正确</li>" +
                            "<li>没有网络信号或数据连接</li>" +
                            "" + "</ul>" +
                            "</article>" +
                            "<a href='" + safeUrl
                            + "' " +
                            "style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; "
                            + "' focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' " + ">重新加载</a>" + "</body>";
                    // The markup uses only single quotes, so it fits inside the double-quoted
                    // JavaScript string that replaces the current body.
                    view.loadUrl("javascript:document.body.innerHTML=\""
                            + data + "\"");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reveals the WebView after any page finishes, error pages included.
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Methods that page script calls as window.aobj; the WebView runs them off the UI thread.
     */
    class WebViewInterface {
        @JavascriptInterface
        public void reload() {
            // Posts back to the UI thread, because WebView methods such as postUrl must be called
            // there.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl();
                }
            });
        }

        @JavascriptInterface
        public void onWindowClose(String nulString) {
            log.i("windowclose");
            notifyClickListener();
        }

        @JavascriptInterface
        public void gotoBro(String url) {
            log.i("gotoBro");
            if (StringUtils.isNullOrEmpty(url)) {
                return;
            }
            Intent browserIntent = SDKKit.defaultkit().getDefaultBrowserApp(mContext, url);
            // If no browser intent is available, nothing happens and the announcement stays open.
            // Otherwise the browser starts and the shared manager's window is dismissed.
            if (browserIntent != null) {
                mContext.startActivity(browserIntent);
                AnnouncementWebWindowManeger.defaultPopupWindow().dismissAnnouncementWebWindow();
            }
        }
    }

    /**
     * 触发已设置的点击回调
     */
    public void notifyClickListener() {
        // Fires the stored listener. Because setOnClickListener below never calls super, the
        // framework's own click handling never sees that listener.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
        }
    }

    /**
     * 设置点击回调
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }


    /**
     * 设置键值监听
     */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // Stored here only; dispatchKeyEvent is the one place it is called, and only for the Back
        // key.
        mOnKeyListener = l;
    }


    /**
     * 设置键值分发
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both key-down and key-up, so the listener sees it twice per press.
        // Any other key, or Back with no listener set, goes to normal dispatch such as the
        // WebView.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mOnKeyListener != null) {
            mOnKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

}
