/*
 * Drives the SDK's login life cycle: registration, login or authorization, binding a guest
 * account, logout, and reporting player and device data. registerWithAppinfo must run first. It
 * stores the application context and creates the static location and heartbeat managers that the
 * later methods use. login only asks for the game notice. noticeCallBack then calls
 * loginOrAuthorize, which starts an SSO or web authorization activity or a direct verify request.
 * Activity results come back through loginWithAuth, and the authorizing flag decides whether a
 * returned token means login or bind. verifyCallBack and bindCallBack finish those flows, and
 * verifyCallBack sets isLogin and mPersion, which later calls read.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.play.dserv.CheckTool;

import com.arcsoft.hpay100.HPaySdkAPI;
import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.activity.MDKQuickWebLoginActivity;
import com.talvetra.gamesdk.activity.MDKWebBindActivity;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.crash.MomoCrashReport;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.CrashLogHttpManager;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.LoginHttpManager;
import com.talvetra.gamesdk.http.RefereeService;
import com.talvetra.gamesdk.http.StatisticsLogHttpManager;
import com.talvetra.gamesdk.http.manager.HeartBeatManager;
import com.talvetra.gamesdk.http.manager.LocationManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;
import com.talvetra.gamesdk.utils.RegexpUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;
import com.upay.billing.sdk.Upay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits doPost, doPostWithToken and GAMEAPIURL from BaseAPI for the access-token, unauth,
 * server-info and device-log requests; one shared instance, reached through defaultMDKMomo, holds
 * all login state for the process.
 */
public class MDKMomo extends BaseAPI {
    /**
     * Auth type tags passed to setAuthToken and compared with MDKAuthentication.getType(); QUICK
     * also selects the web login path in loginOrAuthorize.
     */
    public static final String COMMOM = "commom";
    public static final String QUICK = "quick";
    /**
     * Request code for every authorization activity started here; loginWithAuth ignores any result
     * whose requestCode differs.
     */
    public static final int REQUEST_AUHT = Configs.REQUEST_AUHT;

    /**
     * Assigned only in registerWithAppinfo and used by logout and onLoginSucceeded, so both stay
     * null until registration has run.
     */
    private static LocationManager locationManager = null;
    private static HeartBeatManager heartBeatManager = null;
    /**
     * Last activity passed to login, startSsoAuth or goBindAuth; the callbacks and loginWithAuth
     * use it rather than their own arguments.
     */
    private Activity activity;
    /**
     * True for the login flow and false while a bind authorization is pending; loginWithAuth
     * branches on it, bindCallBack sets it back to true, and appBecomeActive shows the
     * announcement only when it is true.
     */
    private boolean authorizing = true;
    private Context appContext = null;

    /**
     * Set together by gameBindGuestAccount and read later by guestTokenCallBack once the guest
     * token request answers.
     */
    private Context loginContext;
    private HttpCallBack<MDKPersional> bindGuestTokenCallBack;

    private String logTag = "MOMOSDK";
    private String logHeader = "\n=================MDKCheckLog==================\n";
    private String logFooter = "\n=============================================";
    /**
     * Number of the check-log case written to logcat; each public step sets its own value before
     * logging.
     */
    private int caseNo = 1;

    static {

        // Runs when the class is first initialized, so the first use of MDKMomo loads the native
        // library, and an UnsatisfiedLinkError is thrown if it is absent.
        System.loadLibrary("tradelib");
    }

    private MDKMomo() {
    }

    /**
     * SDK单例类
     */
    private static class DefaultInstanceHolder {
        /**
         * Built once by JVM class initialization on the first defaultMDKMomo call, which makes
         * creation lazy without explicit locking.
         */
        private static final MDKMomo INSTANCE = new MDKMomo();
    }

    private Log4Android logger = new Log4Android(MDKMomo.class.getSimpleName());
    /**
     * Listener of the current login; verifyCallBack and noticeCallBack forward results to it and
     * check for null before each call.
     */
    HttpCallBack<MDKPersional> loginListener = null;
    HttpCallBack<MDKPersional> bindListener = null;

    /**
     * Token from the last bind authorization result, handed to LoginHttpManager.bind.
     */
    private String pendingBindToken = null;

    /**
     * Profile from the last successful verify; the WEB_SSO_SUCCESS branch of loginWithAuth passes
     * it back into verifyCallBack.
     */
    public MDKPersional mPersion = null;

    /**
     * Set true only in onLoginSucceeded and false in logout; goBindAuth and setGameServer act only
     * while it is true.
     */
    public boolean isLogin = false;

    public HttpCallBack<MDKPersional> getLoginListener() {
        return loginListener;
    }

    public static MDKMomo defaultMDKMomo() {
        return DefaultInstanceHolder.INSTANCE;
    }

    /**
     * 注册SDK，必须初始化完成才可以使用其他功能
     *
     * @param appkey      - in arg 填写开发者的appid
     * @param redirectUrl - in arg 填写开发者的授权登录回调地址
     * @param Scheme      - in arg 开发者自定义的scheme地址
     * @param isDebug     - in arg 设置true 手机上可以看到SDK日志
     * @param appContext  - in arg
     */
    public void registerWithAppinfo(String appkey, String redirectUrl, String Scheme,
                                    boolean isDebug, Context appContext) {
        // Authentication is initialized first because the debug log below reads the scheme back
        // from MDKAuthentication.
        MDKAuthentication.defaultAuthentication().init(appkey, redirectUrl, Scheme, appContext.getApplicationContext());

        //初始化移动支付
        if (RegexpUtils.regexPayment(appContext, "MMBasePay")) {
            logger.i("GameInterface.initializeApp=============");
            // For this payment and the next one the passed context is cast to Activity, so the
            // caller must pass an Activity whenever those payments are configured.
            GameInterface.initializeApp((Activity) appContext);
        }

        //初始化电信支付
        if (RegexpUtils.regexPayment(appContext, "CTEGamePay")) {
            logger.i("EgamePay.init================");
            EgamePay.init((Activity) appContext);
            CheckTool.init(appContext);
        }

        //初始化优益付
        if (RegexpUtils.regexPayment(appContext, "YouyifuPay")) {
            logger.i("HPaySdkAPI.initHPaySdk==========");
            HPaySdkAPI.initHPaySdk(appContext);
        }

        SDKKit.defaultkit().init(appContext);
        MomoCrashReport.getInstance().initCrashReport(appContext);

        //初始化状态置为false
        SharedPreferencesUtil.saveValueTOFile(appContext.getApplicationContext(), "init_state", false, "init_sharePreference");

        RefereeService.getInstance().initApiHosts();
        // Only the application context is kept, so later calls do not hold on to an activity;
        // getCurrentUserId returns an empty string until this assignment.
        this.appContext = appContext.getApplicationContext();

        Log4Android.IS_CP_DEBUG = isDebug;

        // Runs on its own thread; a failure is only logged and does not stop registration.
        requestDebugDomain();

        //判断是否向服务器上传调试模式的日志
        DBManager.insertDBbugLog("table_check", 3, "registerWithAppinfo", "50101",
                "appid = " + appkey + ", redirectUrl = " + redirectUrl
                        + ", scheme = " + MDKAuthentication.defaultAuthentication().getScheme() + ", market = " + SDKKit.defaultkit().getMarketSource()
                        + ", gameVersion = " + SDKKit.defaultkit().getGameVersionName() + ", sdkVersion = " + MDKMomo.defaultMDKMomo().getSDKVersionName() + "");

        // Must come before any login or logout, since both dereference these managers without a
        // null check.
        locationManager = LocationManager.defaultLocationManager(this.appContext);
        heartBeatManager = HeartBeatManager.defaultHeartBeatManager();


        caseNo = 1;
        // Check-log case 1 repeats the registration values; the three MDKAuthentication and SDKKit
        // lookups give the same values as the DB log above.
        Log.i(logTag, logHeader + "CaseNo:"
                + caseNo + "\nDescription:"
                + appkey + ","
                + redirectUrl + ","
                + MDKAuthentication.defaultAuthentication().getScheme() + ","
                + SDKKit.defaultkit().getMarketSource() + ","
                + SDKKit.defaultkit().getGameVersionName() + ","
                + MDKMomo.defaultMDKMomo().getSDKVersionName()
                + logFooter);

        //获取SDK版本号
        caseNo = 9;
        Log.i(logTag, logHeader + "CaseNo:"
                + caseNo + "\nDescription: SDK版本号为:"
                + MDKMomo.defaultMDKMomo().getSDKVersionName()
                + logFooter);

    }

    /**
     * 获取debugUrl
     */
    private void requestDebugDomain() {
        // Network access happens off the calling thread; the result is not waited for.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new LoginHttpManager().debugDomain();
                } catch (MDKException e) {
                    logger.e(e);
                }
            }
        }).start();
    }

    /**
     * 登录接口
     *
     * @param activity      - in arg
     * @param loginListener - in arg 授权登录监听
     */
    public void login(final Activity activity, final HttpCallBack<MDKPersional> loginListener) {
        // Stores the listener and activity for the callbacks and sets authorizing back to true, so
        // a RESULT_OK from the coming activity is handled as a login, not a bind.
        this.loginListener = loginListener;
        this.activity = activity;
        authorizing = true;
        //判断是否向服务器上传调试模式的日志
        if (loginListener == null) {
            logger.iDebug("loginListener 为null");
            DBManager.insertDBbugLog("table_bug", 0, "public_login", "50132",
                    "登录监听器为空");
        }

        new StatisticsLogHttpManager().uploadStatisLog(activity, false, "3", "1", "login_type", "1");
        // Login continues only when the notice request answers through noticeCallBack.
        new LoginHttpManager().gameNotice(activity, noticeCallBack);

    }

    /**
     * 登录或者授权
     */
    private void loginOrAuthorize() {
        // Already authorized: a QUICK session goes through the web login activity, any other type
        // verifies the stored token directly with login type "auto".
        if (MDKAuthentication.defaultAuthentication().isAuthorized()) {
            logger.i("已经授权，直接进行登录");

            logger.i("登录====" + "type" + MDKAuthentication.defaultAuthentication().getType());
            if (MDKAuthentication.defaultAuthentication().getType().equals(QUICK)) {
                logger.i("进行一键登录调用====");
                Intent it = buildWebAuthIntent();
                activity.startActivityForResult(it, REQUEST_AUHT);
            } else {
                logger.i("进行verify接口的调用====");
                new LoginHttpManager().login(activity, "auto", verifyCallBack);
            }

        } else {
            logger.i("进行授权====");
            // Not yet authorized: SSO is used only when the client version is supported and no
            // quick token is stored; otherwise the web activity is started.
            if (defaultMDKMomo().isSupportGameSDK() && StringUtils.isEmpty(MDKAuthentication.defaultAuthentication().getAuthTokenQuick())) {
                new StatisticsLogHttpManager().uploadStatisLog(appContext, false, "3", "1", "login_type", "9");
                startSsoAuth(activity);
            } else {
                Intent intent = defaultMDKMomo().buildWebAuthIntent();
                activity.startActivityForResult(intent, REQUEST_AUHT);
            }
        }
    }

    /**
     * 启动SSO授权
     */
    private void startSsoAuth(Activity activity) {
        // Also reached from goBindAuth, so the activity field is replaced here before the result
        // comes back.
        this.activity = activity;
        try {
            Intent intent = defaultMDKMomo().buildSsoIntent();
            activity.startActivityForResult(intent, REQUEST_AUHT);
        } catch (MDKSupportException e) {
            if (loginListener != null)
                loginListener.doFailure(e, MDKError.CLIENT_VERSION);
            //判断是否向服务器上传调试模式的日志
            DBManager.insertDBbugLog("table_bug", 0, "public_login", "50132", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            if (loginListener != null)
                loginListener.doFailure(e, MDKError.CLIENT_UNKNOWN);
            //判断是否向服务器上传调试模式的日志
            DBManager.insertDBbugLog("table_bug", 0, "public_login", "50132", DBManager.getStringFromException(e));
            e.printStackTrace();
        }
    }

    /**
     * 授权登录
     *
     * @param requestCode   - in arg 返回码
     * @param resultCode    - in arg 返回码
     * @param data          - in arg  data
     * @param loginListener - in arg 授权登录监听
     * @param context       - in
     */
    public void loginWithAuth(int requestCode, int resultCode, Intent data, HttpCallBack<MDKPersional> loginListener, final Context context) {
        // Must be called from the host activity's onActivityResult; results for other request
        // codes are ignored.
        if (requestCode == REQUEST_AUHT) {
            if (resultCode == Activity.RESULT_OK) {
                /**登录*/
                if (authorizing) {
                    String loginType = data.getStringExtra("logintype");

                    // Same test as loginOrAuthorize; when it holds, the SSO path was used, so the
                    // login type is forced to "client" whatever the activity returned.
                    if (MDKMomo.defaultMDKMomo().isSupportGameSDK() && StringUtils.isEmpty(MDKAuthentication.defaultAuthentication().getAuthTokenQuick())) {
                        loginType = "client";
                    }

                    logger.i("授权成功后，进行登录=====");

                    String token = data.getStringExtra("token");

                    logger.i("lgoinWithAuth token received");
                    // The token is filed under the current auth type; a QUICK token is also saved
                    // as the quick token for later quick logins.
                    if (MDKAuthentication.defaultAuthentication().getType().equals(QUICK)) {
                        MDKAuthentication.defaultAuthentication().setAuthToken(token, QUICK);
                        MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
                    } else
                        MDKAuthentication.defaultAuthentication().setAuthToken(token, COMMOM);

                    new LoginHttpManager().login(activity, loginType, verifyCallBack);
                } else { /** 授权成功后   绑定 */
                    // Bind branch, reached after goBindAuth set authorizing to false.
                    String token = data.getStringExtra("token");
                    logger.i("lgoinWithAuth token received");
                    pendingBindToken = token;

                    // The stored activity, not the caller, decides where bindCallBack reports
                    // success; only a personal center activity gets the passed listener as
                    // bindListener.
                    if (activity instanceof MDKPersionalCenterActivity) {
                        bindListener = loginListener;
                    }
                    new LoginHttpManager().bind(activity, pendingBindToken, bindCallBack);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                /**登录取消*/
                if (loginListener != null)
                    loginListener.doCancel();

                // Cancellation and the failure branch below notify the loginListener argument, not
                // the field set by login.
                logger.iDebug("登录取消");
            } else if (resultCode == Configs.WEB_SSO_SUCCESS) { /** 网页跳转SSO授权绑定成功后登录 */
                logger.i("网页跳转SSO授权绑定成功，进行登录===");
                // The vtoken extra becomes the login code, and the profile passed on is the stored
                // mPersion.
                String loginCode = data.getStringExtra("vtoken");
                verifyCallBack.doSucess(mPersion, loginCode);
            } else {
                /**登录失败*/
                if (loginListener != null)
                    loginListener.doFailure(null, MDKError.CLIENT_UNKNOWN);

                logger.iDebug("登录失败");
            }
        }
    }


    /**
     * 该方法保证后续请求各种接口失效
     */
    public void logout() {
        // Cleared first so that goBindAuth and setGameServer stop acting even before the server
        // answers.
        isLogin = false;
        // Read before clearAuth below, so the unauth request still carries the old token and app
        // key.
        final String appid = MDKAuthentication.defaultAuthentication().getAppKey();
        final String token = MDKAuthentication.defaultAuthentication().getAuthToken();

        MsgManager.getDefaultMsgManager(appContext).hideDropzone();

        // The server unauth runs on a separate thread; local logout continues without waiting, and
        // a failure is only logged.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    unauthorizeToken(appid, token);
                } catch (MDKException e) {
                    logger.e(e);
                }
            }
        }).start();

        // Requires registerWithAppinfo to have run, since these static managers are null before
        // it.
        locationManager.stopAutoLoc();
        heartBeatManager.stopHeartBeat();

        // Local credentials are dropped after the values were captured above.
        MDKAuthentication.defaultAuthentication().clearAuth();
        //删除广告文件
        AdUtils.defaultAdUtils().deleteAdFile();

        //判断是否向服务器上传调试模式的日志
        DBManager.insertDBbugLog("table_check", 3, "logout", "50105", "注销");

        caseNo = 5;
        Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:注销" + logFooter);

    }

    /**
     * @return - return 当前设置的appid
     */
    public String getAppid() {
        return MDKAuthentication.defaultAuthentication().getAppKey();
    }

    /**
     * @return - return 当前设置的回调地址
     */
    public String getRedirectUrl() {
        return MDKAuthentication.defaultAuthentication().getRedirectUrl();
    }

    /**
     * @return - return 当前设置的Scheme
     */
    public String getScheme() {
        return MDKAuthentication.defaultAuthentication().getScheme();
    }

    /**
     * 构建SSO登录intet
     *
     * @return - return
     */
    private Intent buildSsoIntent() throws MDKSupportException {
        // Throws instead of building an intent for a client whose version code is below the
        // supported level; startSsoAuth turns this into CLIENT_VERSION.
        if (!isSupportGameSDK()) {
            throw new MDKSupportException();
        }

        // Targets the authorize action in the com.talvetra.momo package and carries the package
        // name, app id, secret and redirect URL.
        Intent intent = new Intent("com.talvetra.momo.action.AUTHORIZE");
        intent.setPackage("com.talvetra.momo");
        intent.putExtra("packagename", appContext.getPackageName());
        intent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
        intent.putExtra("appsecret", MDKAuthentication.defaultAuthentication().getAppSecret());
        intent.putExtra("redirecturl", MDKAuthentication.defaultAuthentication().getRedirectUrl());

        //判断是否向服务器上传调试模式的日志
        DBManager.insertDBbugLog("table_check", 3, "getSSOAuthIntent", "50102", "授权");

        caseNo = 2;
        Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:授权" + logFooter);

        return intent;
    }

    /**
     * Carries the same extras as buildSsoIntent but names MDKQuickWebLoginActivity as the
     * component, and it never throws.
     */
    private Intent buildWebAuthIntent() {
        Intent intent = new Intent();
        intent.setClass(appContext, MDKQuickWebLoginActivity.class);
        intent.setPackage("com.talvetra.momo");
        intent.putExtra("packagename", appContext.getPackageName());
        intent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
        intent.putExtra("appsecret", MDKAuthentication.defaultAuthentication().getAppSecret());
        intent.putExtra("redirecturl", MDKAuthentication.defaultAuthentication().getRedirectUrl());

        //判断是否向服务器上传调试模式的日志
        DBManager.insertDBbugLog("table_check", 3, "getWebAuthIntent", "50102", "授权");

        caseNo = 2;
        Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:授权" + logFooter);

        return intent;
    }

    /**
     * SDK开启或者切换到前台，检查refreshtoken是否需要刷新
     */
    private void checkRefereeReflush() {
        RefereeService.getInstance().checkReflush();
    }

    /**
     * SDK是否已经经过授权
     *
     * @return - return true 已经授权
     */
    public boolean isAuthorized() {
        // Only reads MDKAuthentication and logs the result; nothing is refreshed here.
        boolean isAuthed = MDKAuthentication.defaultAuthentication().isAuthorized();
        logger.i("SDK authorized = " + isAuthed);
        return isAuthed;
    }

    /**
     * 游戏开发者后台调用获取用户token
     *
     * @return - return 返回存储的用户的token
     */
    public String getToken() {
        return MDKAuthentication.defaultAuthentication().getAuthToken();
    }


    /**
     * 保存userid
     */
    private void saveUserId(String userid) {
        // commit writes synchronously, so getCurrentUserId sees the new id at once.
        SharedPreferences preferences = appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("key_userid", userid);
        edit.commit();
    }

    public String getCurrentUserId() {
        // Before registration there is no context, so the empty string stands for no user.
        if (appContext == null) {
            return "";
        } else {
            SharedPreferences preferences = appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            return preferences.getString("key_userid", "");
        }

    }

    /**
     * @return - return 获取SDK版本号
     */
    public String getSDKVersionName() {
        return "4.9.1";
    }

    /**
     * @return - return 获取SDK版本号
     */
    public int getSDKVersion() {
        return 292;
    }

    public boolean isMomoInstalled() {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // installed false.
            appContext.getPackageManager().getPackageInfo("com.talvetra.momo", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    public String getMomoAPKDownloadUrl() {
        return "http://app.example/download/client.apk";
    }

    public boolean isSupportGameSDK() {
        // Compares the client version code from SDKKit with 77, so 77 or above gives true and 76
        // gives false.
        return SDKKit.defaultkit().getMomoVersionCode() >= 77;
    }

    public void appBecomeBackgroud() {
        // Closes the announcement window only when SDKKit reports the app is no longer in the
        // foreground.
        if (!SDKKit.isAppOnForeground(appContext)) {
            AnnouncementWebWindowManeger.defaultPopupWindow().dismissAnnouncementWebWindow();
        }
    }

    public MDKUserType getUserType() {
        return MDKAuthentication.defaultAuthentication().getUserType();
    }

    public void showUserCenterLogo(Activity mActivity, MDKLogoPlaceType type) {
        MsgManager.getDefaultMsgManager(mActivity).showDropzone(mActivity, type);
    }

    public void hideUserCenterLogo(Activity mActivity) {
        MsgManager.getDefaultMsgManager(mActivity).hideDropzone(mActivity);
    }

    public void deleteToken() {
        // Clears the quick token and name first, then runs the full logout, which also
        // unauthorizes the token on the server.
        MDKAuthentication.defaultAuthentication().clearAuthTokenQuick();
        MDKAuthentication.defaultAuthentication().clearName();
        logout();
    }

    public void setGameServer(GameServer gameServer) {
        SDKKit.defaultkit().setGameServer(gameServer);
        // The server info is uploaded right away only while logged in; otherwise it is just stored
        // in SDKKit.
        if (isLogin) {
            new Thread(){
                @Override
                public void run() {
                    try {
                        uploadServerInfo();
                    } catch (MDKException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        caseNo = 4;
        // A null server is allowed and only changes the text of the check log.
        if (gameServer != null) {
            //判断是否向服务器上传调试模式的日志
            DBManager.insertDBbugLog("table_check", 3, "setGameServer", "50104", gameServer.gameServer());
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:" + gameServer.gameServer() + logFooter);
        } else {
            //判断是否向服务器上传调试模式的日志
            DBManager.insertDBbugLog("table_check", 3, "setGameServer", "50104", "服务器信息");
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:" + logFooter);
        }

    }

    /**
     * 上传分服信息
     * @throws MDKException
     */
    private void uploadServerInfo() throws MDKException {
        Map<String,String> param = new HashMap<String,String>();
        logger.i("上传分服信息接口。。。。。。。。");
        // Posts an empty parameter map through doPostWithToken; this runs on setGameServer's
        // worker thread.
        doPostWithToken(GAMEAPIURL + "/2/dc/fake_verify", param);
    }

    private void uploadDeviceLog() throws MDKException {
        String model = android.os.Build.MODEL;
        int osversion = android.os.Build.VERSION.SDK_INT;
        // Device ids come from two stores, shared preferences for uid and a file for kid, and are
        // sent with model, OS level, market and versions.
        DeviceIdUtils deviceIdUtils = new DeviceIdUtils(appContext);

        Map<String,String> param = new HashMap<String,String>();
        param.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
        param.put("appid", MDKMomo.defaultMDKMomo().getAppid());
        param.put("uid", deviceIdUtils.getDeviceIdSP());
        param.put("kid", deviceIdUtils.getDeviceIdFile());
        param.put("model", model);
        param.put("rom", osversion + "");
        param.put("market", SDKKit.defaultkit().getMarketSource());
        param.put("game_version", SDKKit.defaultkit().getGameVersion() + "");
        param.put("sdk_version", MDKMomo.defaultMDKMomo().getSDKVersion() + "");
        doPostWithToken(GAMEAPIURL + "/2/log", param);
    }

    public void appBecomeActive() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The device log is sent only when a user id was saved by a past successful
                    // login, since saveUserId is the only writer; failures are dropped.
                    if (!StringUtils.isEmpty(MDKMomo.defaultMDKMomo().getCurrentUserId())) {
                        uploadDeviceLog();
                    }
                } catch (MDKException e) {
                    e.getErrorCode();
                }
            }
        }).start();

        // The announcement is shown only for a login activity, not while a bind authorization is
        // pending.
        if (activity != null && authorizing)
            AnnouncementWebWindowManeger.defaultPopupWindow().showAnnouncementWebWindow(activity);
        checkRefereeReflush();
        //判断是否向服务器上传调试模式的日志
        DBManager.insertDBbugLog("table_check", 3, "appBecomeActive", "50106", "游戏进入前台");

        caseNo = 6;
        Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:游戏进入前台" + logFooter);
    }


    /**
     * 登录返回，授权码获取access token,内部使用
     *
     * @param reflushcode - in arg  返回码
     * @param sign        - in arg  签名
     * @param type
     * @return - return token
     * @throws MDKException
     */
    public String getAccesstokenWithReflushcode(String reflushcode, String sign, int type) throws MDKException {
        // Exchanges an authorization code for a token; the redirect URL, app id and secret come
        // from MDKAuthentication.
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", reflushcode);
        map.put("redirect_uri", MDKAuthentication.defaultAuthentication().getRedirectUrl());
        map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
        map.put("app_secret", MDKAuthentication.defaultAuthentication().getAppSecret());
        map.put("sign", sign);
        String resultString = doPost(GAMEAPIURL + "/2/auth/access_token", map);
        try {

            JSONObject result = new JSONObject(resultString);
            // Expects the token at data.token; a missing key or malformed body raises
            // JSONException, which is rethrown as CLIENT_JSONFORMAT.
            String token = result.getJSONObject("data").getString("token");
            // QUICK tokens also get a save time in whole seconds, for example 12345678 ms becomes
            // "12345".
            if (type == MDKQuickWebLoginActivity.QUICK) {
                MDKAuthentication.defaultAuthentication().setAuthToken(token, QUICK);
                MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
                MDKAuthentication.defaultAuthentication().setTime(System.currentTimeMillis() / 1000 + "");
            } else
                MDKAuthentication.defaultAuthentication().setAuthToken(token, COMMOM);

            return token;
        } catch (JSONException e) {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
        }
    }

    /**
     * 游客账号绑定陌陌账号
     *
     * @param activity - in arg
     */
    public void goBindAuth(Activity activity) {
        // Binding is allowed only after login and only for quick-login (guest) users; a user of
        // any other type gets the already-bound toast.
        if (isLogin) {
            if (defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
                boolean isSupportGameSDK = defaultMDKMomo().isSupportGameSDK();
                logger.i("isSupportGameSDK: " + defaultMDKMomo().isSupportGameSDK());
                if (isSupportGameSDK) {
                    // Marks the coming RESULT_OK in loginWithAuth as a bind, and bindCallBack sets
                    // it back to true.
                    authorizing = false;
                    startSsoAuth(activity);
                } else {
                    Intent it = new Intent(activity, MDKWebBindActivity.class);
                    logger.i("activity: " + it);
                    // From the personal center the web bind page is started for a result; from
                    // anywhere else it is started plainly with fromOutSide set to true.
                    if (activity instanceof MDKPersionalCenterActivity) {
                        it.putExtra("fromOutSide", false);
                        activity.startActivityForResult(it, Configs.REQUEST_WEBBIND_ACTIVITY);
                    } else {
                        it.putExtra("fromOutSide", true);
                        activity.startActivity(it);
                    }
                }
            } else {
                Toast.makeText(activity, "绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
            }
        } else {
            logger.i("需要登录之后才能进行绑定");
        }
    }

    /**
     * Ends every login path: it records the user, starts the location, heartbeat and push
     * services, sets isLogin, then calls loginListener last.
     */
    HttpCallBack<MDKPersional> verifyCallBack = new HttpCallBack() {

        @Override
        public void doSucess(Object o, String... p) {
            onLoginSucceeded((MDKPersional) o, p);
        }

        public void onLoginSucceeded(MDKPersional response, String... p) {
            String loginCode = "";
            // The login code is taken only when exactly one extra string is passed; none, or two
            // or more, leave it empty.
            if (p != null && p.length > 0 && p.length == 1)
                loginCode = p[0];

            MsgManager.getDefaultMsgManager(appContext).showMsg(response.getName());
            saveUserId(response.getUserId());
            mPersion = response;
            logger.i("login : login code = " + loginCode);
            /**每次登录成功后开始自动定位，登出时停止*/
            locationManager.startAutoLoc();

            /** 开始心跳 */
            heartBeatManager.startHeartBeat();

            // 登录成功后开始推送
            MDKPush.defaultMDKPush().startPush(appContext);

            // Crash logs are uploaded after login only when Configs.DEBUG is set.
            if (Configs.DEBUG)
                new CrashLogHttpManager().uploadCrashLog(appContext);

            // Set before gameAd and the listener call, so code run from the listener already sees
            // the user as logged in.
            isLogin = true;

            SharedPreferencesUtil.clearAll(activity);

            new LoginHttpManager().gameAd(activity);

            if (loginListener != null)
                loginListener.doSucess(response, loginCode);
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            if (loginListener != null)
                loginListener.doFailure(error, errorCode);
        }

        @Override
        public void doCancel() {
            if (loginListener != null)
                loginListener.doCancel();
        }
    };

    /**
     * Handles the result of LoginHttpManager.bind; both outcomes set authorizing back to true so
     * the next authorization result is treated as a login again.
     */
    HttpCallBack<MDKPersional> bindCallBack = new HttpCallBack() {

        @Override
        public void doSucess(Object o, String... p) {
            onBindSucceeded((MDKPersional) o, p);
        }

        public void onBindSucceeded(MDKPersional response, String... p) {
            authorizing = true;
            logger.i("绑定成功===");
            // The stored activity picks the target: the personal center gets bindListener, any
            // other caller gets WebUtil.sendBindSuccess.
            if (activity instanceof MDKPersionalCenterActivity) {
                bindListener.doSucess(response, p);
            } else {
                WebUtil.sendBindSuccess();
            }
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            authorizing = true;

            // Only the two bind error codes show a toast; other errors, and errors that are not
            // MDKException, end silently with no listener call.
            if (error != null && error instanceof MDKException) {
                MDKException e = (MDKException) error;
                int code = e.getErrorCode();
                if (code == MDKError.BIND_FAILED) { //绑定失败，该游客账号已被绑定
                    Toast.makeText(appContext, "绑定失败，该游客账号已被绑定", Toast.LENGTH_SHORT).show();
                } else if (code == MDKError.BIND_FAILED_1) { //绑定失败，陌陌账号已绑定，请更换陌陌账号
                    Toast.makeText(appContext, "绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void doCancel() {

        }
    };

    /**
     * Gates the login on the game notice: a failed notice request still continues to
     * loginOrAuthorize.
     */
    private HttpCallBack<Object> noticeCallBack = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object response, String... p) {

            String noticeType = null;
            // The first extra string, when present, is the notice type; without it the notice is
            // treated as absent.
            if (p != null && p.length > 0)
                noticeType = p[0];

            // When SDKKit reports no network, neither branch runs and the login listener is not
            // called.
            if (SDKKit.defaultkit().isNetworkAvailable()) {
                if (!StringUtils.isEmpty(noticeType)) {
                    AnnouncementWebWindowManeger.defaultPopupWindow().setNoticeDestory(false);
                    AnnouncementWebWindowManeger.defaultPopupWindow().showAnnouncementWebWindow(activity);
                    // A notice type that StringUtils.contains matches with "tip" shows the notice
                    // and continues the login; any other non-empty type shows it and fails the
                    // login with CLIENT_UNKNOWN.
                    if (StringUtils.contains("tip", noticeType)) { //只提示，不退出
                        loginOrAuthorize();
                    } else {//提示，且退出
                        if (loginListener != null)
                            loginListener.doFailure(null, MDKError.CLIENT_UNKNOWN);
                    }
                } else {
                    loginOrAuthorize();
                }
            }
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            loginOrAuthorize();
        }

        @Override
        public void doCancel() {
        }

    };

    /**
     * Asks the server to invalidate the token for the app id; called only from logout's worker
     * thread.
     */
    private void unauthorizeToken(String appid, String token) throws MDKException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("appid", appid);
        doPost(GAMEAPIURL + "/2/auth/unauth", map);
    }

    public void exitThirdPay() {
        logger.i("注销优易付支付");
        //注销优益付支付
        if (RegexpUtils.regexPayment(appContext, "YouyifuPay")) {
            HPaySdkAPI.unInitHPaySdk(appContext.getApplicationContext());
        }

        //注销UPay 支付
        if (RegexpUtils.regexPayment(appContext, "UPay")) {
            // UPay is exited only when an app key was stored for it; a null or empty key skips it.
            String upayAppkey = SharedPreferencesUtil.getStringValueOfFile(appContext, "upay_appkey", null, "upay_SharedPreferences");
            if (!StringUtils.isEmpty(upayAppkey))
                Upay.getInstance(upayAppkey).exit();
        }

        //注销移动支付
        if (RegexpUtils.regexPayment(appContext, "MMBasePay")) {
            GameInterface.exitApp();
        }
    }

    /**
     * 绑定游客账号
     * @param activity
     * @param session
     * @param bindGuestTokenCallBack
     */
    public void gameBindGuestAccount(Activity activity, String session, HttpCallBack<MDKPersional> bindGuestTokenCallBack) {
        // The context and callback are kept for guestTokenCallBack, which uses them after the
        // token request returns.
        this.loginContext = activity;
        this.bindGuestTokenCallBack = bindGuestTokenCallBack;
        new LoginHttpManager().getBindGuestToken(activity, session, guestTokenCallBack);
    }

    /**
     * Turns the session into a quick token and logs in with it; success and failure go straight to
     * bindGuestTokenCallBack, so the verifyCallBack steps such as saveUserId and the heartbeat do
     * not run here.
     */
    private HttpCallBack<MDKPersional> guestTokenCallBack = new HttpCallBack() {
        @Override
        public void doSucess(Object o, String... p) {
            onTokenReceived((MDKPersional) o, p);
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            bindGuestTokenCallBack.doFailure(error, errorCode);
            logger.i("get token failure....error " + error + "\nerrorCode: " + errorCode);
        }

        @Override
        public void doCancel() {
            bindGuestTokenCallBack.doCancel();
            logger.i("get token cacncel....");
        }

        public void onTokenReceived(MDKPersional response, String... p) {
            String token = null;
            // The token is read only when exactly one extra string is passed; if it stays empty,
            // nothing further happens and bindGuestTokenCallBack is not called.
            if (p != null && p.length > 0 && p.length == 1)
                token = p[0];

            logger.i("token received: " + !StringUtils.isEmpty(token));
            if (!StringUtils.isEmpty(token)) {
                String savedToken = QuickSaveAndGetFromFileUtil.getTokenFromFile();
                // An existing saved token forces a full auth clear and removal of the token file
                // before the new token is saved.
                if (StringUtils.isEmpty(savedToken)) {
                    saveQuickToken(token);
                } else {
                    MDKAuthentication.defaultAuthentication().clearAuth();
                    QuickSaveAndGetFromFileUtil.deleteTokenQuickFile();
                    saveQuickToken(token);
                }

                // Logs in with type QUICK using the token that saveQuickToken just stored.
                new LoginHttpManager().login(loginContext, QUICK, bindGuestTokenCallBack);
            }
        }
    };

    /**
     * Stores the token as both the QUICK auth token and the quick token and records the save time
     * in seconds.
     */
    private void saveQuickToken(String token) {
        MDKAuthentication.defaultAuthentication().setAuthToken(token, QUICK);
        MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
        MDKAuthentication.defaultAuthentication().setTime(System.currentTimeMillis() / 1000 + "");
    }

    //提交角色信息
    public String roleId = "";
    /**
     * Role values from the last submitPlayerDataWithDic call, reset to their defaults at the start
     * of each call.
     */
    public String roleName = "";
    public int roleLevel = 1;

    /**
     * Parses the game's role JSON, fills defaults for absent or invalid values, and stores the
     * normalized JSON, which getPlayerInfo returns; malformed input JSON is only printed.
     */
    public void submitPlayerDataWithDic(String playerInfoJson) {
        try {
            JSONObject jsonObj = new JSONObject(playerInfoJson);
            roleId = "";
            // roleId is kept only if its text parses as an int, for example "1001" is kept while
            // "a12" leaves it empty, and it is stored as the original string.
            if (isIntParamValid(jsonObj, "roleId"))
                roleId = jsonObj.getString("roleId");

            roleName = "";
            if (!StringUtils.isEmpty(jsonObj.optString("roleName")))
                roleName = jsonObj.optString("roleName");

            roleLevel = 1;
            // Only a value of 0 maps to 1: "0" becomes 1, "-3" stays -3, and "3000000000"
            // overflows int parsing and keeps the default 1.
            if(isIntParamValid(jsonObj, "roleLevel")) {
                roleLevel = Integer.parseInt(jsonObj.getString("roleLevel"));
                if(roleLevel == 0) 	roleLevel = 1;
            }

            // Zone defaults to "all_1" and party name to "无帮派" when absent or empty; balance and
            // vip fall back to 0 and 1 unless they parse as ints.
            String zoneId = "all_1";
            if (!StringUtils.isEmpty(jsonObj.optString("zoneId")))
                zoneId = jsonObj.optString("zoneId");

            String zoneName = "";
            if (!StringUtils.isEmpty(jsonObj.optString("zoneName")))
                zoneName = jsonObj.optString("zoneName");

            int balance = 0;
            if(isIntParamValid(jsonObj, "balance"))
                balance = Integer.parseInt(jsonObj.getString("balance"));

            int vip = 1;
            if(isIntParamValid(jsonObj, "vip"))
                vip = Integer.parseInt(jsonObj.getString("vip"));
            String partyName = "无帮派";
            if (!StringUtils.isEmpty(jsonObj.optString("partyName")))
                partyName = jsonObj.optString("partyName");

            JSONObject playerInfoJsonObj = new JSONObject();
            playerInfoJsonObj.put("roleId",roleId);
            playerInfoJsonObj.put("roleName",roleName);
            playerInfoJsonObj.put("roleLevel", roleLevel);
            playerInfoJsonObj.put("zoneId", zoneId);
            playerInfoJsonObj.put("zoneName", zoneName);
            playerInfoJsonObj.put("balance", balance);
            playerInfoJsonObj.put("vip", vip);
            playerInfoJsonObj.put("partyName", partyName);

            savePlayerInfo(playerInfoJsonObj.toString());

            // _id is read after the info is saved, so a missing _id throws JSONException but the
            // saved info is kept; unknown ids log nothing.
            final String id = jsonObj.getString("_id");
            if(id.equals("enterServer")){//进入游戏
                caseNo = 10;
                Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:进入游戏, 信息保存成功" + logFooter);
            }else if(id.equals("levelUp")){ //级别升级
                caseNo = 11;
                Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:角色升级, 信息保存成功" + logFooter);
            }else if(id.equals("createRole")){//创建角色
                caseNo = 12;
                Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:创建角色, 信息保存成功" + logFooter);
            }
            logger.i(playerInfoJsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalized role JSON from the last submit; null until the first submit.
     */
    private String playerInfo = null;

    private void savePlayerInfo(String playerInfo) {
        this.playerInfo = playerInfo;
    }

    public String getPlayerInfo() {
        // Returns an empty string instead of null before any submit.
        return StringUtils.isEmpty(playerInfo) ? "" : playerInfo;
    }

    /**
     * True only when the key exists and its string value parses as an int; a missing key prints
     * the JSONException and returns false.
     */
    private boolean isIntParamValid(JSONObject jsonObj, String key) {
        boolean isIntValid = false;
        try {
            Integer.parseInt(jsonObj.getString(key));
            isIntValid = true;
        } catch (NumberFormatException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isIntValid;
    }

}
