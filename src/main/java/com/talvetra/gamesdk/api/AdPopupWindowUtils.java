/*
 * Shows a server-side HTML ad either as a centered Dialog or as a PopupWindow docked at the bottom
 * of the screen, all through one shared instance. showPopupWindowOnTop first dismisses whatever is
 * showing, then stores the activity and ad id, reads the display size and builds the chosen
 * container. Both paths create a WebView, attach the JSObject bridge as "aobj" and POST the auth
 * token, app key, user agent and ad id to the ad endpoint through loadUrl. The fields activity,
 * adId, mWebView, popupWindow and mDialog are overwritten on every show, so only one ad is live at
 * a time, and the bridge and WebView clients act on the latest one. Each show also records a
 * timestamp and copies the stored total display count into keys for that ad.
 */
package com.talvetra.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.activity.WebViewFullScreenUtils;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPopupWindowUtils {
    private Log4Android log              = new Log4Android(AdPopupWindowUtils.class.getSimpleName());
    private int         screenWidth      = 0;
    private int         screenHeight     = 0;
    /**
     * The endpoint is read once, when the class loads, from the gamesdk.server system property,
     * with a fixed default. loadUrl posts to it, and the center error handler compares failingUrl
     * against it to choose an error page.
     */
    private static String url            = System.getProperty("gamesdk.server", "https://ads.example") + "/activity/2015/adsdk/index";
    private Activity    activity;
    private PopupWindow popupWindow;
    private Dialog      mDialog;
    private WebView     mWebView         = null;
    private String      adId;
    /**
     * These are the type strings that showPopupWindowOnTop accepts. Any other value, null or
     * empty, shows nothing, although the current ad is still dismissed.
     */
    String              BOTTOM           = "bottom";
    String              CENTER           = "center";
    /**
     * Internal codes passed to initWebView to choose which WebViewClient is installed.
     */
    int                 bottom           = 1;
    int                 center           = 2;

    private AdPopupWindowUtils() {
    }

    /**
     * Holder idiom: the instance is created when SingletonHolder is first touched, so every caller
     * shares the same state.
     */
    public static AdPopupWindowUtils defaultPopupWindow() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdPopupWindowUtils instance = new AdPopupWindowUtils();
    }

    public void showPopupWindowOnTop(Activity act, String id, String type) {
        showPopupWindowOnTopClose(act, id, type);
    }

    private void showPopupWindowOnTopClose(Activity act, String id, String type) {
            // Dismissing first keeps the old popup or dialog from being orphaned when the fields
            // below are overwritten.
            this.dismisspopwindow(act);// 刷新操作
            activity = act;
            adId = id;
            // getWH reads from activity, so it must run after the assignment above.
            getWH();
            if(!StringUtils.isNullOrEmpty(type)){
                if (type.equals(CENTER)) {
                    initViewsCenter();
                    // For the shown ad, endtime<id> is set to now and frequency<id> gets the value
                    // of cp_frequency<id>, or 0 when that key is absent. For example, id "7" with
                    // cp_frequency7=3 stores frequency7=3.
                    SharedPreferencesUtil.saveValue(act, "endtime" + id, AdUtils.getcurrentTime());
                    // 总展示数
                    int frequency = SharedPreferencesUtil.getIntValue(act, "cp_frequency" + id, 0);
                    SharedPreferencesUtil.saveValue(act, "frequency" + id, frequency);
                } else if (type.equals(BOTTOM)) {
                    initViewsBottom();
                    SharedPreferencesUtil.saveValue(act, "endtime" + id, AdUtils.getcurrentTime());
                    // 总展示数
                    int frequency = SharedPreferencesUtil.getIntValue(act, "cp_frequency" + id, 0);
                    SharedPreferencesUtil.saveValue(act, "frequency" + id, frequency);
                }
            }
    }

    public void dismisspopwindow(Activity activity) {
        log.i((popupWindow == null));
        log.i((mDialog == null));
        // The popup is dismissed on the UI thread because this method is also reached from
        // JavaScript bridge calls, which WebView runs on its own thread. Without an activity, the
        // popup is left showing.
        if (popupWindow != null&&activity!=null) {
            log.i("popupWindow "+" dissmiss");
            activity.runOnUiThread(new Runnable() {
                
                public void run() {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
        }
        // The dialog is dismissed and cleared only while it is showing. A dialog that was already
        // closed, for example with the back key, keeps its reference until the next call.
        if(mDialog!=null&&mDialog.isShowing()){
            log.i("mDialog "+" dissmiss");
            mDialog.dismiss();
            mDialog = null;
        }
    }

    // JavaScript bridge exposed to the ad page as "aobj"
    class JSObject {
        /**
         * This is the activity captured when the bridge was made. It is used to dismiss the ad and
         * to start intents, even if the outer activity field later points to a newer one.
         */
        Activity mActivity = null;

        public JSObject(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void reload() {
            // The reload is posted to the WebView's thread because loadUrl works on mWebView. The
            // reload button on the center error page calls this method.
            mWebView.post(new Runnable() {

                public void run() {
                    loadUrl();
                }
            });
        }

        @JavascriptInterface
        public void onWindowClose(String nulString) {
            log.i("windowclose");
            // The argument is ignored. The page calls this method to close whichever container is
            // showing.
            dismisspopwindow(mActivity);

        }

        @JavascriptInterface
        public void gotoBro(String url) {
            log.i("gotoBro");
            
            // A null or empty url does nothing. Otherwise a chooser lets the user pick an app, and
            // the ad stays open.
            if (!StringUtils.isNullOrEmpty(url)) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With no component set, the intent is resolved by its action and category alone.
                viewIntent.setComponent(null);
                mActivity.startActivity(Intent.createChooser(viewIntent, "打开网页"));
            }
        }

        @JavascriptInterface
        public void gotoClient(String json) {
            log.i(json);
            try {
                // Expects JSON such as {"type":1,"gotoUrl":"..."}. Only type 1 with a non-empty
                // gotoUrl acts: it closes the ad, then opens the link. A missing type reads as 0
                // and is ignored, and bad JSON or no app for the link is only printed.
                JSONObject jsonObject = new JSONObject(json);
                String gotoUrl = jsonObject.optString("gotoUrl");
                int type = jsonObject.optInt("type");
                switch (type) {
                case 1: {// open
                    log.i("goto");
                    if (!StringUtils.isEmpty(gotoUrl)) {
                        dismisspopwindow(mActivity);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        mActivity.startActivity(intent);
                    }
                }
                    break;

                default:
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    
    /**
     * Replaces HTML-special characters, quotes, backslash, percent, control characters and the
     * line and paragraph separators with entities, so failingUrl can sit inside an href that is
     * itself placed in a double-quoted JavaScript string. String.valueOf turns null into the text
     * "null". For example, a'b becomes a&#39;b and a tab becomes &#9;.
     */
    private static String escapeAttribute(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            case '\\': sb.append("&#92;"); break;
            case '%': sb.append("&#37;"); break;
            default:
                if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                    sb.append("&#").append((int) c).append(';');
                } else {
                    sb.append(c);
                }
                break;
            }
        }
        return sb.toString();
    }

    private void getWH(){
        Display display = activity.getWindowManager().getDefaultDisplay();
        
        // These are the current pixel sizes, so in landscape the width is the longer side.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        log.i("w=" + screenWidth);
        log.i("H=" + screenHeight);
    }
    private void initViewsCenter() {
        mDialog = new Dialog(activity,MResource.getIdByName(activity, "style", "mdk_ad_style"));
        RelativeLayout mLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams relLayoutParams;
        RelativeLayout.LayoutParams webParams;
        // The fixed side of the layout is the screen's shorter side. In landscape the width is
        // screenHeight; in portrait the height is screenWidth, so a 1080x1920 portrait screen
        // gives a layout 1080 pixels tall that fills the width.
        if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
            log.i("横屏");
            relLayoutParams = new RelativeLayout.LayoutParams(screenHeight,LayoutParams.FILL_PARENT);
            mLayout.setLayoutParams(relLayoutParams);
            webParams = new RelativeLayout.LayoutParams(screenHeight,LayoutParams.FILL_PARENT);
            webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }else{
            log.i("竖屏");
            relLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,screenWidth);
            mLayout.setLayoutParams(relLayoutParams);
            webParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,screenWidth);
            webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        
        mWebView = new WebView(activity);
        initWebView(mWebView,center);
        mLayout.addView(mWebView, webParams);
        // The bridge is added before the page loads, so the page's scripts can find window.aobj.
        mWebView.addJavascriptInterface(new JSObject(activity), "aobj");
        loadUrl();
        WebViewFullScreenUtils.assistActivity(activity);
        mDialog.setContentView(mLayout);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);// 设置点击Dialog外部不取消Dialog
        // The back key can still close the dialog, and that does not go through dismisspopwindow.
        mDialog.setCancelable(true); 
        log.i("showPopwindow");
    }

    private void initViewsBottom() {

        RelativeLayout mLayout = new RelativeLayout(activity);
        // The height comes from the ad_height dimen resource, looked up by name. The width is 310
        // converted by SDKKit.getPixels, and the WebView is centered horizontally at that size.
        int height = activity.getResources().getDimensionPixelOffset(MResource.getIdByName(activity, "dimen", "ad_height"));
        log.i("height=====" + height);
        
        popupWindow = new PopupWindow(mLayout, LayoutParams.MATCH_PARENT, height);

        popupWindow.setTouchable(true);
        // The popup is not focusable, so the activity underneath keeps key input while the ad is
        // shown.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        int width = SDKKit.getPixels(310.0F, activity);
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(width, height);
        relLayoutParams.addRule(RelativeLayout.RIGHT_OF);
        mLayout.setLayoutParams(relLayoutParams);

        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(width, height);
        webParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mWebView = new WebView(activity);
        initWebView(mWebView,bottom);
        mLayout.addView(mWebView, webParams);
        mWebView.addJavascriptInterface(new JSObject(activity), "aobj");
        loadUrl();
        WebViewFullScreenUtils.assistActivity(activity);
        // Docked at the bottom edge with no offset.
        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.BOTTOM, 0, 0);
        log.i("showPopwindow");
    }
    
    private void loadUrl() {
        String userAgent = mWebView.getSettings().getUserAgentString();
        log.w("userAgent = " + userAgent);

        String token = MDKAuthentication.defaultAuthentication().getAuthToken();
        // The body has the fields token, appid, ua and id, appended as they are. A token that is
        // still null appears as the text null.
        String postData = "token=" + token + "&appid=" + MDKAuthentication.defaultAuthentication().getAppKey() + "&ua=" + SDKKit.defaultkit().getUserAgentStr() + "&id=" + adId;
        
        log.i("postData id=" + adId);
        
        // postUrl sends a POST with this body, and the page it returns is the ad that is shown.
        mWebView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView web,int type) {

        // 清除cookie
        SDKKit.defaultkit().clearCookies(activity);

        web.setHorizontalScrollBarEnabled(false);
        web.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = web.getSettings();
        // LOAD_NO_CACHE makes each show fetch the ad from the network again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setJavaScriptEnabled(true);
        // On a load error, the center dialog shows a local error page, while the bottom popup
        // closes itself.
        if(type==center){

            web.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    log.i("failingUrl========" + failingUrl);

                    // If the ad POST itself failed, the button calls window.aobj.reload so the
                    // POST and its form data are sent again. Any other failing URL gets a link
                    // that just navigates to it again.
                    if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {

                        String head = "<head><script type='text/javascript'> function reload() { window.aobj.reload();} </script></head>";
                        String body = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'"
                                + "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  onclick='reload()' /></body>";
                        // failingUrl is passed as the history URL of the generated page.
                        view.loadDataWithBaseURL(null, "<html>" + head + body + "</html>", "text/html", "utf-8", failingUrl);

                    } else {

                        String body = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><a href='"
                                + escapeAttribute(failingUrl)
                                + "' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; '"
                                + " focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a></body>";
                        // The page is written into the current body through a javascript: URL, so
                        // the body text must not hold an unescaped double quote. The link goes
                        // through escapeAttribute for that reason.
                        view.loadUrl("javascript:document.body.innerHTML=\"" + body + "\"");

                    }

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The WebView is made visible after every finished load, including error
                    // pages.
                    mWebView.setVisibility(View.VISIBLE);
                }
            });
        }else if(type==bottom){
            web.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    log.i("failingUrl========" + failingUrl);
                    // Any reported load error closes the bottom ad instead of showing an error
                    // page.
                    dismisspopwindow(activity);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    mWebView.setVisibility(View.VISIBLE);
                }
            });
        }
        
    }
}
