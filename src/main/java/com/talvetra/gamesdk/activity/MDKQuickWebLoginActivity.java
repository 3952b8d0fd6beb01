/*
 * Shows a centered WebView panel that POSTs device and auth parameters to a server login page,
 * then reacts when the page navigates to the app's redirect URL. The action query parameter of
 * each redirect picks the step. Login codes are exchanged for an access token on a background
 * task, and guest entry returns the stored token. SSO actions start an external authorize
 * activity, whose reply either logs in through LoginHttpManager or binds an account, depending on
 * the isLoginFlow field set just before the launch. Each outcome goes back to the caller through
 * setResult and then finish. Load errors replace the page with a local page; for the login URL its
 * retry button calls load through the mWebViewLoad JavaScript bridge.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.LoginHttpManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.trade.AsyncTaskActivity;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.util.EncodingUtils;

/**
 * 完整的webview登录 .
 * APP自定义WEBView的使用
 */
public class MDKQuickWebLoginActivity extends AsyncTaskActivity {
    
    /**
     * Request code used when starting the authorize activity; onActivityResult ignores replies
     * that carry any other request code.
     */
    public static final int REQUEST_AUHT = Configs.REQUEST_AUHT;
    /**
     * Type codes passed through loginWithCode into ReflushTokenTask. QUICK finishes with logintype
     * "guest" and COMMON with "web".
     */
    public static final int QUICK = 11;
    public static final int COMMON = 22;
    private Log4Android log = new Log4Android(this);
    private RelativeLayout rootLayout = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    /**
     * Static, so the host is read from the gamesdk.server system property once, when the class
     * loads, with the built-in default when the property is unset. loadLoginPage posts to this
     * URL, onReceivedError compares failing URLs with it, and onBackPressed checks the current URL
     * against it.
     */
    private static String LOGIN_URL = System.getProperty("gamesdk.server", "https://game.talvetra.com") + "/register/?action=loginPageV2";
    /**
     * Tags handed to setAuthToken: QUICKSTRING when a guest enters the game, COMMONSTRING when the
     * authorize activity returns a token in login mode.
     */
    public static final String QUICKSTRING = "quick";
    public static final String COMMONSTRING = "commom";
    /**
     * Reference size for the landscape layout. initLayout divides the screen size by these values
     * and scales by the smaller of the two ratios.
     */
    private float designWidth = 1800;
    private float designHeight = 1080;
    /**
     * Both stay 0 until initScreenSize fills them, so onCreate must call it before initLayout
     * reads them.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private String logTag = "MOMOSDK";
    private String logHeader = "\n=================MDKCheckLog==================\n";
    private String logFooter = "\n=============================================";
    /**
     * Case number printed in the check log. buildAuthIntent sets it to 2 and nothing resets it.
     */
    private int caseNo = 1;
    /**
     * Static, so the first call to getSignTime fixes the value for the whole process. Every later
     * page post and every token exchange in ReflushTokenTask send that same value.
     */
    private static String signTime = null;
    /**
     * Token from the authorize reply in bind mode; onActivityResult stores it here and passes it
     * to LoginHttpManager.bind.
     */
    public String ssoToken;
    /**
     * Chooses what onActivityResult does with an authorize reply: true starts a client login,
     * false starts a bind. The SSO actions set it just before startSsoAuth, and bindCallback puts
     * it back to true once a bind reply arrives.
     */
    private boolean isLoginFlow = true;
    /**
     * Final step of a login. Success stores the persona and returns result WEB_SSO_SUCCESS. Failure
     * and cancel first notify the global login listener, then return WEB_SSO_FAIL. Every path
     * finishes the activity.
     */
    HttpCallBack<MDKPersional> loginCallback = new HttpCallBack<MDKPersional>() {

        @Override
        public void doSucess(MDKPersional t, String... msg) {
            handleSuccess(t, msg);
        }

        @Override
        public void doFailure(Exception e, int errorCode) {
            MDKMomo.defaultMDKMomo().getLoginListener().doFailure(e, errorCode);
            MDKQuickWebLoginActivity.this.setResult(Configs.WEB_SSO_FAIL);
            finish();
        }

        @Override
        public void doCancel() {
            MDKMomo.defaultMDKMomo().getLoginListener().doCancel();
            MDKQuickWebLoginActivity.this.setResult(Configs.WEB_SSO_FAIL);
            finish();
        }

        // The vtoken extra is msg[0] only when exactly one message is passed. With no messages, or
        // with two or more, it stays empty: ("abc") gives "abc", but ("a", "b") gives "".
        public void handleSuccess(MDKPersional t, String... msg) {
            String loginCode = "";
            if (msg != null && msg.length > 0) {
                if (msg.length == 1) {
                    loginCode = msg[0];
                }
            }
            // The persona goes onto the shared MDKMomo instance before the result is set, so it is
            // already in place when the caller reads the result.
            MDKMomo.defaultMDKMomo().mPersion = t;
            Intent data = new Intent();
            data.putExtra("vtoken", loginCode);
            MDKQuickWebLoginActivity.this.setResult(Configs.WEB_SSO_SUCCESS, data);
            finish();
        }
    };
    /**
     * Handles the reply to a bind request. On success it sends the bind notice and starts a new
     * client login, and loginCallback then finishes the activity. On failure it shows a toast for
     * the two known bind error codes and leaves the web page open. Cancel does nothing.
     */
    HttpCallBack<MDKPersional> bindCallback = new HttpCallBack<MDKPersional>() {

        @Override
        public void doSucess(MDKPersional t, String... msg) {
            handleSuccess(t, msg);
        }

        @Override
        public void doFailure(Exception e, int errorCode) {

            // Back to login mode, so the next authorize reply logs in instead of binding again.
            isLoginFlow = true;

            // A null exception, any other exception type, or any other error code produces no
            // message. The user stays on the current page.
            if (e != null && e instanceof MDKException) {
                MDKException mdkE = (MDKException) e;
                int errorcode = mdkE.getErrorCode();
                if (errorcode == MDKError.BIND_FAILED) {
                    Toast.makeText(MDKQuickWebLoginActivity.this, "绑定失败，该游客账号已被绑定", Toast.LENGTH_SHORT).show();
                } else if (errorcode == MDKError.BIND_FAILED_1) {
                    Toast.makeText(MDKQuickWebLoginActivity.this, "绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void doCancel() {
        }

        public void handleSuccess(MDKPersional t, String... msg) {
            isLoginFlow = true;
            WebUtil.sendBindSuccess();
            // The activity stays open here; it closes only when loginCallback reports success,
            // failure or cancel.
            new LoginHttpManager().login(MDKQuickWebLoginActivity.this, "client", loginCallback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initLayout sizes the window from screenWidth and screenHeight, which are
        // 0 until initScreenSize runs.
        super.onCreate(savedInstanceState);
        initScreenSize();
        initLayout();
    }

    private void initLayout() {
        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relLayoutParams = null;
        RelativeLayout.LayoutParams webParams = null;
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {// 横屏
            log.i("横屏");
            // Float division, because the design sizes are floats. For a 2400x1080 screen, ratioW
            // is 1.33 and ratioH is 1.0. The smaller ratio wins, giving a window width of 1080 *
            // 1.0 = 1080 pixels. In this branch the height is always the full screen height.
            float ratioW = screenWidth / designWidth;
            float ratioH = screenHeight / designHeight;
            int windowWidth = 0;
            if (ratioW > ratioH) {
                windowWidth = (int) (1080 * ratioH);
            } else {
                windowWidth = (int) (1080 * ratioW);
            }
            relLayoutParams = new RelativeLayout.LayoutParams(windowWidth, screenHeight);
            webParams = new RelativeLayout.LayoutParams(windowWidth, screenHeight);
            rootLayout.setLayoutParams(relLayoutParams);
            // The window is narrowed to the same width and centered, so the page appears as a
            // panel in the middle of a wider screen.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = windowWidth;
            lp.gravity = Gravity.CENTER;
            getWindow().setAttributes(lp);

        } else {// 竖屏
            log.i("竖屏");
            // The web view height is 400 * (screenWidth / 400), which is about the screen width: a
            // 1080-pixel-wide screen gives a view about 1080 pixels tall. The view is centered
            // with 30-pixel side margins and a 10-pixel top margin.
            float ratioW = screenWidth / 400f;
            int webHeight = (int) (400 * ratioW);
            webParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, webHeight);
            webParams.setMargins(30, 10, 30, 0);
            webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, webHeight);
            rootLayout.setLayoutParams(relLayoutParams);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // In portrait the window spans the full screen width and is centered.
            lp.width = screenWidth;
            lp.gravity = Gravity.CENTER;
            getWindow().setAttributes(lp);
        }

        // configureWebView runs before the first load, so JavaScript, the no-cache mode and all
        // three clients already apply to the initial POST.
        webView = new WebView(this);
        progressBar = new ProgressBar(this);
        configureWebView(webView, progressBar);
        rootLayout.addView(webView, webParams);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The spinner goes into its own wrapper, added after the web view. A RelativeLayout draws
        // later children on top, so the spinner sits above the page.
        LinearLayout layout = new LinearLayout(this);
        layout.addView(progressBar, progressParams);
        rootLayout.addView(layout, progressParams);
        // Exposes this activity's @JavascriptInterface methods, here only load, to page scripts
        // under the name mWebViewLoad. The local error page for the login URL calls it to post the
        // login form again.
        webView.addJavascriptInterface(this, "mWebViewLoad");// 在js中调用本地java方法
        // Hidden until onPageFinished shows it, so only the spinner is visible while the first
        // page loads.
        webView.setVisibility(View.GONE);
        loadLoginPage();
        setContentView(rootLayout);

        WebViewFullScreenUtils.assistActivity(this);
    }

    @JavascriptInterface
    public void load() {
        // Bridge calls arrive on a WebView background thread, so the reload is posted to the
        // view's own thread before loadLoginPage touches the WebView.
        webView.post(new Runnable() {
            @Override
            public void run() {
                loadLoginPage();
            }
        });
    }

    private void loadLoginPage() {
        // kid and sid come from two separately stored device ids. mid is the MD5 of sid with a
        // fixed suffix and is sent in lowercase.
        DeviceIdUtils deviceIdUtils = new DeviceIdUtils(this);
        String kid = deviceIdUtils.getDeviceIdSP();
        String sid = deviceIdUtils.getDeviceIdFile();
        String mid = StringUtils.md5(sid + "1602");
        String userAgent = webView.getSettings().getUserAgentString();
        log.w("userAgent = " + userAgent);

        // The client flag is "1" when MDKMomo reports game SDK support and "0" otherwise.
        boolean issupportSDK = MDKMomo.defaultMDKMomo().isSupportGameSDK();
        String hasMomoClient = issupportSDK ? "1" : "0";
        // Values are joined as they are, with no URL encoding. sign is the process-wide value from
        // getSignTime, so repeated posts send the same sign.
        String postData = "redirect_uri=" + MDKAuthentication.defaultAuthentication().getRedirectUrl() + "&token="
                + MDKAuthentication.defaultAuthentication().getAuthToken() + "&fast_token="
                + MDKAuthentication.defaultAuthentication().getAuthTokenQuick() + "&appid="
                + MDKAuthentication.defaultAuthentication().getAppKey() + "&sign=" + getSignTime()
                + "&client=android&kid=" + kid + "&mid=" + mid.toLowerCase() + "&applytime="
                + MDKAuthentication.defaultAuthentication().getTime() + "&username="
                + MDKAuthentication.defaultAuthentication().getName() + "&version=292"
                + "&gversion=" + SDKKit.defaultkit().getGameVersion() + "&ua="
                + SDKKit.defaultkit().getUserAgentStr() + "&has_momo_client="+hasMomoClient;
        log.i(postData);
        log.i(LOGIN_URL + "   mLoginUrl");
        // Besides the first load, this POST runs again when the error page's retry button calls
        // load, and after a delAccount redirect clears the stored auth.
        webView.postUrl(LOGIN_URL, EncodingUtils.getBytes(postData, "base64"));
    }

    /**
     * Turns each risky character into a numeric reference, for example '"' becomes "&#34;" and
     * '\'' becomes "&#39;". This lets the URL sit inside the single-quoted href and inside the
     * double-quoted JavaScript string used for non-login errors. A null value becomes the text
     * "null".
     */
    private static String escapeHtmlAttribute(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Control characters below 0x20 are encoded too. A newline becomes "&#10;", and the
            // line separators U+2028 and U+2029 become "&#8232;" and "&#8233;".
            if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\'' || c == '%' || c == '\\' || c < 0x20
                    || c == '\u2028' || c == '\u2029') {
                sb.append("&#").append((int) c).append(';');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private String getSignTime() {
        // Only the first call stores a value: the current time in milliseconds, as decimal text.
        // Later calls return it unchanged.
        if (signTime == null) {
            signTime = System.currentTimeMillis() + "";
        }
        return signTime;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView, final View loadingview) {
        // Cookie clearing is requested before any page loads in this view.
        SDKKit.defaultkit().clearCookies(MDKQuickWebLoginActivity.this);
        WebSettings ws = webView.getSettings();
        // LOAD_NO_CACHE makes each page come from the network instead of the WebView cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                log.i(url + "   弹出alert====");
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
                result.confirm();// 处理结果为确定状态同时唤醒WebCore线程
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                log.i(url + "   弹出onJsConfirm====");
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                // Any way the dialog ends up cancelled still answers the script, with false.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }

            @Override
            public boolean onJsPrompt(final WebView view, String url, String message, String defaultValue,
                    final JsPromptResult result) {
                log.i(url + "   弹出onJsConfirm====");
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("提示").setMessage(message);
                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                builder.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm(et.getText().toString());
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });
        // Download links are handed to the system as ACTION_VIEW intents, so another app opens
        // them rather than this WebView.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // 网页加载失败
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // ERROR_HOST_LOOKUP gets the "network unavailable" toast; every other code gets the
                // generic one.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    Toast.makeText(MDKQuickWebLoginActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MDKQuickWebLoginActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                }
                // Generic error page for any URL other than the login URL. The escaped failing URL
                // becomes the target of its reload link.
                String errorHtml = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><a href='"
                        + escapeHtmlAttribute(failingUrl)
                        + "' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a></body>";
                log.i("failingUrl========" + failingUrl);
                // The login URL was loaded by POST, and a plain link back to it would be a GET. So
                // its error page uses a button that calls load, which posts the form again.
                if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals(LOGIN_URL)) {
                    log.i("1");
                    // 打点(页面加载错误-登录页)
                    DBManager.insertDBbugLog("table_pageLoadFail", 4, "6",
                            errorCode + "", description);
                    errorHtml = "<head><script type='text/javascript'> function load() { mWebViewLoad.load();} </script></head>";
                    String errorBody = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'"
                            + "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  onclick='load()' /></body>";
                    errorHtml = "<html>" + errorHtml + errorBody + "</html>";
                    // failingUrl is the history URL, so going back from the error page is recorded
                    // against the failed address.
                    view.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", failingUrl);
                } else {
                    log.i("2");
                    // Other pages keep their document, and only the body is swapped through a
                    // javascript: URL. The markup sits inside a double-quoted script string.
                    view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
                }
                // Hides the spinner that onPageStarted showed, because the failed page may not
                // finish normally.
                if (loadingview != null) {
                    loadingview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                log.i("on page started, url = " + url);
                if (loadingview != null) {
                    loadingview.setVisibility(View.VISIBLE);
                }
                // Only URLs that start with the redirect URL are handled, and their action
                // parameter picks the step. This callback cannot stop the load. It handles every
                // action that shouldOverrideUrlLoading handles except bindPage and momoidlogin, so
                // a redirect may reach both callbacks.
                if (url != null) {
                    if (url.startsWith(MDKAuthentication.defaultAuthentication().getRedirectUrl())) {
                        Uri uri = Uri.parse(url);

                        String action = uri.getQueryParameter("action");
                        if (!StringUtils.isEmpty(action) && action.equals("login")) {// 普通登录
                            String code = uri.getQueryParameter("code");
                            log.i("普通的登录的code=" + code);
                            // A missing or empty code is ignored, and the redirect page keeps
                            // loading.
                            if (code != null && code.length() > 0) {
                                loginWithCode(code, COMMON);
                            }

                        } else if (!StringUtils.isEmpty(action) && action.equals("quickLogin")) {// 一键登录
                            String code = uri.getQueryParameter("code");
                            log.i("一键登录的code=" + code);
                            if (code != null && code.length() > 0) {
                                loginWithCode(code, QUICK);
                            }
                        } else if (!StringUtils.isEmpty(action) && action.equals("enterGame")) {// 快速进入
                            // Guest entry: resolveToken picks the stored token, which is saved
                            // again as the quick token and returned with logintype "guest". Unlike
                            // the shouldOverrideUrlLoading branch, this one does not check
                            // isFinishing.
                            Intent data = new Intent();
                            String token = resolveToken();
                            MDKAuthentication.defaultAuthentication().setAuthToken(token,
                                    MDKQuickWebLoginActivity.QUICKSTRING);
                            data.putExtra("token", token);
                            data.putExtra("logintype", "guest");
                            MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_OK, data);
                            finish();
                        }

                        else if (!StringUtils.isEmpty(action) && action.equals("delAccount")) {// 删号
                            // Clears the stored auth, then posts the login page again, so the new
                            // post reads the tokens after clearing.
                            MDKAuthentication.defaultAuthentication().clearAuth();
                            loadLoginPage();
                        }

                        else if (!StringUtils.isEmpty(action) && action.equals("close")) {// 关闭
                            log.i("取消=========----");
                            MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_CANCELED);
                            finish();
                        } else if (!StringUtils.isEmpty(action) && action.equals("bind_success")) {// 绑定成功
                            log.i("开始向===ffff=");
                            showBindSuccess(uri);

                        } else if (!StringUtils.isEmpty(action) && action.equals("ssoFromMomoClient")) {// 有陌陌客户端，默认去授权
                            log.i("有陌陌客户端，进行sso授权");
                            // Login mode is set before the launch, so onActivityResult logs in
                            // with the returned token.
                            isLoginFlow = true;
                            startSsoAuth(MDKQuickWebLoginActivity.this);
                        } else if (!StringUtils.isEmpty(action) && action.equals("ssoBindFromMomoClient")) {// 从帐号页面去陌陌客户端绑定
                            log.i("有陌陌客户端，去客户端进行绑定");
                            isLoginFlow = false;
                            startSsoAuth(MDKQuickWebLoginActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                log.i("on page finished, url = " + url);
                // The web view becomes visible on the first finished page and stays visible after
                // that.
                webView.setVisibility(View.VISIBLE);
                // Focus is requested for the bind and id-login pages, whether they come from the
                // server host or from under the redirect URL, so their input fields can take
                // keyboard input.
                String host = System.getProperty("gamesdk.server", "https://game.talvetra.com");
                if (url.contains(host + "/register/?action=bindPage")
                        || url.contains(host + "/register/?action=momoidlogin")) {
                    if (!webView.hasFocus()) {
                        webView.requestFocus();
                    }
                }
                if (url != null) {
                    if (url.startsWith(MDKAuthentication.defaultAuthentication().getRedirectUrl())) {
                        Uri uri = Uri.parse(url);
                        String action = uri.getQueryParameter("action");
                        if ("bindPage".equals(action) || "momoidlogin".equals(action)) {
                            if (!webView.hasFocus()) {
                                webView.requestFocus();
                            }
                        }
                    }
                }
                // Logged after layout, when the view has its real size.
                log.i("mWebView.w = " + webView.getWidth() + ", mWebView.h= " + webView.getHeight());
                if (loadingview != null) {
                    loadingview.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL. enterGame, close, and a
                // login or quickLogin redirect without a code fall through to false, so the
                // WebView still loads those URLs.
                log.i("override url loading, url = " + url);
                if (url != null) {
                    if (url.startsWith(MDKAuthentication.defaultAuthentication().getRedirectUrl())) {
                        Uri uri = Uri.parse(url);

                        String action = uri.getQueryParameter("action");
                        if (!StringUtils.isEmpty(action) && action.equals("login")) {// 普通登录
                            String code = uri.getQueryParameter("code");
                            log.i("普通登录的code=" + code);
                            if (code != null && code.length() > 0) {
                                loginWithCode(code, COMMON);
                                return true;
                            }
                        } else if (!StringUtils.isEmpty(action) && action.equals("quickLogin")) {// 一键登录
                            String code = uri.getQueryParameter("code");
                            log.i("一键登录的code=" + code);
                            if (code != null && code.length() > 0) {
                                loginWithCode(code, QUICK);
                                return true;
                            }
                        } else if (!StringUtils.isEmpty(action) && action.equals("enterGame")) {// 快速进入
                            // isFinishing guards against setting a second result if onPageStarted
                            // has already finished the activity for the same redirect.
                            if (!MDKQuickWebLoginActivity.this.isFinishing()) {
                                log.i("返回游戏进行登录====");
                                Intent data = new Intent();
                                String token = resolveToken();
                                MDKAuthentication.defaultAuthentication().setAuthToken(token,
                                        MDKQuickWebLoginActivity.QUICKSTRING);
                                data.putExtra("token", token);
                                data.putExtra("logintype", "guest");
                                MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_OK, data);
                                finish();
                            }

                        }

                        else if (!StringUtils.isEmpty(action) && action.equals("delAccount")) {// 删号
                            log.i("删档并继续，清空token===========");
                            MDKAuthentication.defaultAuthentication().clearAuth();
                            loadLoginPage();
                            return true;
                        }

                        else if (!StringUtils.isEmpty(action) && action.equals("close")) {// 关闭
                            log.i("取消=========----");
                            MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_CANCELED);
                            finish();
                        } else if (!StringUtils.isEmpty(action) && action.equals("bind_success")) {// 绑定成功
                            showBindSuccess(uri);
                            return true;

                        } else if ((!StringUtils.isEmpty(action) && action.equals("bindPage"))
                                || (!StringUtils.isEmpty(action) && action.equals("momoidlogin"))) {
                            // These two pages are kept from loading here; the handler only gives
                            // the WebView focus.
                            if (!webView.hasFocus()) {
                                webView.requestFocus();
                            }
                            return true;
                        } else if (!StringUtils.isEmpty(action) && action.equals("ssoFromMomoClient")) {// 有陌陌客户端，默认去授权
                            log.i("有陌陌客户端，进行sso授权");
                            isLoginFlow = true;
                            startSsoAuth(MDKQuickWebLoginActivity.this);
                            return true;
                        } else if (!StringUtils.isEmpty(action) && action.equals("ssoBindFromMomoClient")) {// 从帐号页面去陌陌客户端绑定
                            log.i("有陌陌客户端，去客户端进行绑定");
                            isLoginFlow = false;
                            startSsoAuth(MDKQuickWebLoginActivity.this);
                            return true;
                        }
                    }
                }
                return false;
            }

        });
    }

    /**
     * Failures are written to table_bug with code 50132 and go no further, so the web page stays
     * as it was and isLoginFlow keeps the value set by the caller.
     */
    private void startSsoAuth(Activity activity) {
        try {
            Intent intent = buildAuthIntent();
            activity.startActivityForResult(intent, REQUEST_AUHT);
        } catch (MDKSupportException e) {
            // 打点(客户端不支持)
            DBManager.insertDBbugLog("table_bug", 0, "public_login",
                    "50132", e.getMessage());
            e.printStackTrace();

        } catch (Exception e) {
            // 打点(调起客户端失败)
            DBManager.insertDBbugLog("table_bug", 0, "public_login",
                    "50132", DBManager.getStringFromException(e));
            e.printStackTrace();
        }
    }

    /**
     * Throws when MDKMomo reports no game SDK support. Otherwise it builds an authorize intent
     * aimed at the com.talvetra.momo package, carrying the app id, secret and redirect URL.
     */
    private Intent buildAuthIntent() throws MDKSupportException {
        if (!MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
            throw new MDKSupportException();
        }
        Intent requestIntent = new Intent("com.talvetra.momo.action.AUTHORIZE");
        requestIntent.setPackage("com.talvetra.momo");
        requestIntent.putExtra("packagename", getPackageName());
        requestIntent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
        requestIntent.putExtra("appsecret", MDKAuthentication.defaultAuthentication().getAppSecret());
        requestIntent.putExtra("redirecturl", MDKAuthentication.defaultAuthentication().getRedirectUrl());
        // 打点(登录包括授权)
        DBManager.insertDBbugLog("table_check", 3, "getSSOAuthIntent",
                "50102", "授权");
        // caseNo stays 2 for the rest of the activity's life.
        caseNo = 2;
        Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:授权" + logFooter);
        return requestIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUHT) {
            if (resultCode == Activity.RESULT_OK) {
                String token;
                // In login mode the returned token becomes the stored common token before the
                // client login, and loginCallback finishes the activity. In bind mode the token
                // goes only to bind, and bindCallback handles the reply.
                if (isLoginFlow) {
                    log.i("授权成功后，进行登录=====");
                    token = data.getStringExtra("token");
                    log.i("lgoinWithAuth token=" + token);
                    MDKAuthentication.defaultAuthentication().setAuthToken(token, MDKQuickWebLoginActivity.COMMONSTRING);
                    new LoginHttpManager().login(MDKQuickWebLoginActivity.this, "client",
                            loginCallback);
                } else {
                    token = data.getStringExtra("token");
                    this.ssoToken = token;
                    log.i("lgoinWithAuth sso_token=" + token);
                    // The bind reply keeps its token in ssoToken and does not overwrite the
                    // stored auth token.
                    new LoginHttpManager().bind(MDKQuickWebLoginActivity.this, ssoToken, bindCallback);
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancel and any other result code are only logged, so the user stays on the
                // current web page.
                log.iDebug("登录取消");
            } else {
                log.iDebug("登录失败");
            }
        }
    }

    @Override
    public void onBackPressed() {// 半透明不能点击，需要手动退出
        // On the login URL, with no URL, or on about:blank, back closes the activity without
        // setting a result, so the caller gets the platform default RESULT_CANCELED. On other
        // pages back steps through WebView history and falls to the default handling only when
        // there is none left.
        log.i(webView.getUrl() + "===========");
        if (webView.getUrl() != null && !webView.getUrl().contains(LOGIN_URL)) {
            if (webView.getUrl().equals("about:blank")) {
                log.i("finish=======");
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            log.i("finish=======");
            finish();
        }

    }

    /**
     * Set in onDestroy and read by ReflushTokenTask, so a token reply that arrives after
     * destruction neither sets a result nor finishes again.
     */
    boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private void initScreenSize() {
        // Pixel size of the default display, read once in onCreate.
        Display display = this.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        log.i("w=" + screenWidth);
        log.i("H=" + screenHeight);
    }

    /**
     * Holds the decoded profile. The bind dialog's OK handler reads this field, not the raw local
     * of the same name inside showBindSuccess.
     */
    private String profile = "";

    private void showBindSuccess(Uri uri) {
        String sex = uri.getQueryParameter("gender");
        String icon = uri.getQueryParameter("icon");
        String profile = uri.getQueryParameter("profile");
        try {
            // If decoding throws, the field keeps its previous value, which starts as an empty
            // string.
            this.profile = URLDecoder.decode(profile, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        log.i("mProfile=" + this.profile);
        log.i("重定向====");
        // The dialog cannot be cancelled, so OK is its only exit. OK returns the bind data with
        // RESULT_OK and finishes.
        new AlertDialog.Builder(webView.getContext()).setTitle("提示").setMessage("您已绑定成功，请去陌陌客户端激活您的账号")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // gender and icon are passed as they came in the query, and only profile
                        // is URL-decoded.
                        Intent data = WebUtil.getBindSuccess(sex, icon, MDKQuickWebLoginActivity.this.profile);
                        MDKQuickWebLoginActivity.this.setResult(RESULT_OK, data);
                        finish();
                    }
                }).setCancelable(false).show();
    }

    private String resolveToken() {
        // Prefers the common auth token, then falls back to the quick token. If both are empty the
        // result is an empty string.
        String token = MDKAuthentication.defaultAuthentication().getAuthToken();
        if (StringUtils.isEmpty(token)) {
            token = MDKAuthentication.defaultAuthentication().getAuthTokenQuick();
            if (StringUtils.isEmpty(token)) {
                token = "";
            }
        }
        return token;
    }

    /**
     * Exchanges a login code from the redirect for an access token through MDKMomo. It sends the
     * same signTime as the page post and the type code chosen by the redirect action. It finishes
     * the activity with the token, or with result code 9999 on error.
     */
    private class ReflushTokenTask extends BaseTask {
        int typeCode = 0;
        String reflushCode;

        public ReflushTokenTask(Context context, String reflushCode, int typeCode) {
            super(context);
            this.reflushCode = reflushCode;
            this.typeCode = typeCode;
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
            // Shows the shared spinner while the exchange runs.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onTaskFinish() {
            if (progressBar != null) {
                // The spinner is hidden before the base class finishes its own handling.
                progressBar.setVisibility(View.GONE);
            }
            super.onTaskFinish();
        }

        @Override
        protected Object executeTask(Object... args) throws Exception {
            // The returned value is the token string that onTaskSuccess receives.
            return fetchAccessToken(args);
        }

        protected String fetchAccessToken(Object... args) throws MDKException {
            return MDKMomo.defaultMDKMomo().getAccesstokenWithReflushcode(reflushCode, getSignTime(), typeCode);
        }

        @Override
        protected void onTaskSuccess(Object result) {
            // The cast holds because executeTask returns the String from fetchAccessToken.
            finishWithToken((String) result);
        }

        protected void finishWithToken(String token) {
            if (!destroyed) {
                Intent data = new Intent();
                data.putExtra("token", token);
                // COMMON gives logintype "web" and QUICK gives "guest". Any other type code
                // returns the token with no logintype extra.
                if (typeCode == COMMON) {
                    data.putExtra("logintype", "web");

                } else if (typeCode == QUICK) {
                    data.putExtra("logintype", "guest");
                }
                MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

        @Override
        protected void onTaskError(Exception e) {
            if (!destroyed) {
                Intent data = new Intent();
                // Result code 9999 with an empty intent tells the caller the token exchange
                // failed.
                MDKQuickWebLoginActivity.this.setResult(9999, data);
                finish();
            }
            // The error is recorded in table_bug with code 50031 even when the activity is already
            // destroyed.
            DBManager.insertDBbugLog(new BugService("table_bug"), 0,
                    "getAccesstokenWithReflushcode", "50031", e);
            super.onTaskError(e);
        }
    }

    /*
     * method: loginWithCode() desc: 调用Code登录
     */
    private void loginWithCode(String code, int type) {
        // The task runs through AsyncTaskActivity.execAsyncTask. type must be QUICK or COMMON for
        // the result to carry a login type.
        execAsyncTask(new ReflushTokenTask(MDKQuickWebLoginActivity.this, code, type));
    }

}
