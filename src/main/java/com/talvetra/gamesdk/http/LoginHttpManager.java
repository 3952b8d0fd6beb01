/*
 * Runs the SDK's account-related server calls: login verification, SSO bind, notice, game ad and
 * guest-token bind, plus a synchronous debug-domain lookup. Each public task method builds an
 * inner BaseTask and calls executeTaskPool on it. The task's executeTask calls a private method
 * that puts request fields in a map, posts them to GAMEAPIURL plus a path, and reads the reply's
 * "data" object. onTaskSuccess and onTaskError then report the outcome to an HttpCallBack. Results
 * pass from the request step to the callback step through task fields such as persional, resultMap
 * and sex, so the callback step reads what executeTask left there. A reply that fails JSON parsing
 * becomes an MDKException with CLIENT_JSONFORMAT.
 */
package com.talvetra.gamesdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpManager extends BaseAPI {
	/**
	 * Returns at once; the caller learns the outcome only through loginCallBack, as the filled
	 * MDKPersional plus vtoken, or as a failure.
	 */
	public void login(Context context, String loginType, HttpCallBack<MDKPersional> loginCallBack) {
		new LoginTask(context, loginType, loginCallBack).executeTaskPool();
	}

	/**
	 * Throws before any network call when authentication is not authorized. Otherwise it fills
	 * persional from the reply's "data" object and puts "vtoken" into result for the task's
	 * success step.
	 */
	private void verifyLogin(MDKPersional persional, String loginType, Map<String, String> result) throws MDKException {
		if (!MDKAuthentication.defaultAuthentication().isAuthorized()) {
			throw new MDKException(MDKError.CLIENT_AUTH_UNKNOWN, "权限验证失败");
		}
		log.i("login...");
		DeviceIdUtils utils = new DeviceIdUtils(SDKKit.defaultkit().getContext());
		String model = Build.MODEL;
		int osversion = Build.VERSION.SDK_INT;

		Map<String, String> maps = new HashMap<String, String>();

		maps.put("uid", utils.getDeviceIdSP());
		maps.put("kid", utils.getDeviceIdFile());
		maps.put("model", model);
		// The SDK level is sent as a decimal string, for example 30 becomes "30".
		maps.put("rom", osversion + "");
		maps.put("market", SDKKit.defaultkit().getMarketSource());
		maps.put("logintype", loginType);

		log.i("统计信息" + maps);
		// This uses doPostWithToken, while every other request in this class uses doPost.
		String resultString = doPostWithToken(GAMEAPIURL + "/2/auth/verify", maps);

		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			JsonParser.json2Persional(dataObject, persional);

			// optString yields an empty string when the key is absent, so a missing vtoken does
			// not fail the login, unlike a missing "data", which getJSONObject turns into a
			// JSONException.
			String vtoken = dataObject.optString("vtoken");

			result.put("vtoken", vtoken);

		} catch (JSONException e) {
			// Before throwing, a parse failure is recorded as a row in the local bug table.
			DBManager.insertDBbugLog("table_bug", 0, "private_login", "50030", "服务器信息");

			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
		}
	}

	public void bind(Activity activity, String ssoToken, HttpCallBack<MDKPersional> bindCallBack) {
		new BindTask(activity, ssoToken, bindCallBack).executeTaskPool();
	}

	/**
	 * Returns the profile's sex. A reply without "data", "profile" or "sex" ends in MDKException
	 * 40104.
	 */
	private String bindProfile(MDKPersional persional, String ssoToken) throws MDKException {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("token", ssoToken);
		// The bind request sends the SSO token together with the quick auth token and the app key.
		maps.put("fast_token", MDKAuthentication.defaultAuthentication().getAuthTokenQuick());
		maps.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());

		String resultString = doPost(GAMEAPIURL + "/2/bind", maps);

		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			JSONObject profile = dataObject.getJSONObject("profile");
			JsonParser.json2Persional(profile, persional);
			return profile.getString("sex");
		} catch (JSONException e) {
			log.d("bind=" + MDKError.CLIENT_JSONFORMAT);
			log.d("bind服务器数据解析失败");

			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
		}
	}

	/**
	 * Runs on the caller's thread rather than through a task. A non-empty domain replaces the
	 * static HostConfig.baseUrl, while an empty one leaves it unchanged; a reply without "data" or
	 * "domain" throws CLIENT_JSONFORMAT.
	 */
	public void debugDomain() throws MDKException {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("ticket", StringUtils.getStricket());
		maps.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		maps.put("ua", SDKKit.defaultkit().getUserAgentStr());
		String resultString = doPost(GAMEAPIURL + "/2/debug/domain", maps);
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			String domain = dataObject.getString("domain");
			if (!StringUtils.isEmpty(domain)) {
				HostConfig.baseUrl = domain;
				log.i(domain);
				log.i(HostConfig.baseUrl);
			}

		} catch (JSONException e) {
			DBManager.insertDBbugLog("table_bug", 0, "private_debugDomain", "50030", "服务器信息");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
		}

	}

	public void gameNotice(Activity activity, HttpCallBack<Object> gameNoticeCallBack) {
		new NoticeTask(activity, gameNoticeCallBack).executeTaskPool();
	}

	private void fetchNotice(Map<String, String> result, HttpCallBack<Object> gameNoticeCallBack) throws MDKException {

		Map<String, String> maps = new HashMap<String, String>();
		maps.put("ticket", StringUtils.getStricket());
		maps.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		maps.put("ua", SDKKit.defaultkit().getUserAgentStr());
		String resultString = doPost(GAMEAPIURL + "/2/notice/index", maps);
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			// The switch value goes to the announcement window whatever it is, but notice_type is
			// read only when it equals 1; with any other value, result gets no key and the
			// callback receives a null type.
			int noticeSwitch = dataObject.getInt("notice_switch");
			AnnouncementWebWindowManeger.defaultPopupWindow().setNoticeSwitch(noticeSwitch);
			if (noticeSwitch == 1) {
				String noticeType = dataObject.getString("notice_type");
				result.put("notice_type", noticeType);
			}
		} catch (JSONException e) {
			log.d("notice=" + MDKError.CLIENT_JSONFORMAT);
			log.d("notice服务器数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
		}
	}

	public void gameAd(Activity activity) {
		new GameAdTask(activity).executeTaskPool();
	}

	/**
	 * The raw reply text is saved through AdUtils without being parsed; a null or empty reply
	 * saves nothing, and failures only travel up as MDKException.
	 */
	private void fetchAd() throws MDKException {

		Map<String, String> maps = new HashMap<String, String>();
		maps.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
		maps.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		maps.put("ua", SDKKit.defaultkit().getUserAgentStr());
		String resultString = doPost(GAMEAPIURL + "/2/gamead/ad", maps);
		if (!StringUtils.isNullOrEmpty(resultString)) {
			log.i("ad___saveTofile");
			AdUtils.defaultAdUtils().saveToFile(resultString);
		}

	}

	public void getBindGuestToken(Activity activity, String session,
			HttpCallBack<MDKPersional> getBindGuestTokenCallBack) {
		new BindGuestTokenTask(activity, session, getBindGuestTokenCallBack).executeTaskPool();
	}

	/**
	 * Returns data.token from the reply; if "data" or "token" is missing, it throws
	 * CLIENT_JSONFORMAT.
	 */
	private String fetchBindGuestToken(String session) throws MDKException {

		Map<String, String> maps = new HashMap<String, String>();
		maps.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		maps.put("ua", SDKKit.defaultkit().getUserAgentStr());
		maps.put("session", session);
		String resultString = doPost(GAMEAPIURL + "/2/account/thirdBindGuest", maps);

		try {
			JSONObject jsonObject = new JSONObject(resultString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			return dataObject.getString("token");
		} catch (JSONException e) {
			log.d("getMomoToken=" + MDKError.CLIENT_JSONFORMAT);
			log.d("getMomoToken服务器数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
		}
	}

	/**
	 * Holds the callback and login type from its constructor. runLogin creates a fresh persional
	 * and resultMap, and onLoginResult reads them afterwards to build the success callback.
	 */
	private class LoginTask extends BaseTask {
		HttpCallBack<MDKPersional> callBack = null;
		MDKPersional persional = null;
		Map<String, String> resultMap = null;
		String loginType = null;

		@Override
		protected Object executeTask(Object... os) throws Exception {
			return runLogin(os);
		}

		@Override
		protected void onTaskSuccess(Object o) {
			onLoginResult((Void) o);
		}

		public LoginTask(Context context, String loginType, HttpCallBack<MDKPersional> loginCallBack) {
			super(context);

			this.loginType = loginType;
			this.callBack = loginCallBack;
		}

		@Override
		protected void onPreTask() {

		}

		/**
		 * Each run replaces persional and resultMap, so the success step sees only the latest
		 * request's data.
		 */
		protected Void runLogin(Object... params) throws MDKException {
			persional = new MDKPersional();
			resultMap = new HashMap<String, String>();
			LoginHttpManager.this.log.i("异步任务进行登录");
			verifyLogin(persional, loginType, resultMap);
			return null;

		}

		protected void onLoginResult(Void result) {
			if (callBack != null) {
				String vtoken = resultMap.get("vtoken");
				// The login flag is set only on this path, where the callback is non-null; if the
				// callback is null, the flag stays as it was and only a bug row is written.
				MDKMomo.defaultMDKMomo().isLogin = true;
				callBack.doSucess(persional, vtoken);
			} else {
				LoginHttpManager.this.log.iDebug("loginListener 为null");
				DBManager.insertDBbugLog("table_bug", 0, "LoginWithTokenTask", "50132", "登录监听器为空");
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			if (e != null && e instanceof MDKException) {
				MDKException el = (MDKException) e;
				// These three server codes also clear the stored authorization before the failure
				// is reported. Both branches report CLIENT_OTHER rather than the exception's own
				// code.
				if (el.getErrorCode() == 30002 || el.getErrorCode() == 30001 || el.getErrorCode() == 30007) {
					MDKAuthentication.defaultAuthentication().clearAuth();
				}
				if (callBack != null) {
					callBack.doFailure(e, MDKError.CLIENT_OTHER);
				} else {
					LoginHttpManager.this.log.iDebug("loginListener 为null");
					DBManager.insertDBbugLog("table_bug", 0, "LoginWithTokenTask", "50132", "登录监听器为空");
				}

			} else {
				e.printStackTrace();
				if (callBack != null) {
					callBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
				} else {
					LoginHttpManager.this.log.iDebug("loginListener 为null");
					DBManager.insertDBbugLog("table_bug", 0, "LoginWithTokenTask", "50132", "登录监听器为空");
				}
			}
			// Whichever branch ran, every login failure is also logged and stored in the bug table
			// together with the exception.
			LoginHttpManager.this.log.iDebug("登录失败");
			BugService bugService = new BugService("table_bug");
			DBManager.insertDBbugLog(bugService, 0, "LoginWithTokenTask", "50031", e);
		}

		@Override
		protected void onTaskFinish() {

		}
	}

	/**
	 * runBind fills persional and returns the profile's sex, which onBindResult passes to the
	 * callback as the second argument.
	 */
	private class BindTask extends BaseTask {
		HttpCallBack<MDKPersional> callBack = null;
		MDKPersional persional = null;
		String ssoToken = null;
		String sex = null;

		@Override
		protected Object executeTask(Object... os) throws Exception {
			return runBind(os);
		}

		@Override
		protected void onTaskSuccess(Object o) {
			onBindResult((String) o);
		}

		public BindTask(Context context, String ssoToken, HttpCallBack<MDKPersional> bindCallBack) {
			super(context);
			this.callBack = bindCallBack;
			this.ssoToken = ssoToken;
		}

		@Override
		protected void onPreTask() {

		}

		protected String runBind(Object... params) throws MDKException {
			persional = new MDKPersional();
			sex = bindProfile(persional, ssoToken);
			LoginHttpManager.this.log.i("sex =========" + sex);
			return sex;
		}

		protected void onBindResult(String sex) {
			LoginHttpManager.this.log.i("bind======dosuccess");
			callBack.doSucess(persional, sex);

		}

		@Override
		protected void onTaskError(Exception e) {
			LoginHttpManager.this.log.i("bind=======error" + e.getMessage());
			// An MDKException is forwarded with its own error code, and any other exception is
			// wrapped and reported as CLIENT_OTHER.
			if (e != null && e instanceof MDKException) {
				MDKException el = (MDKException) e;
				callBack.doFailure(el, el.getErrorCode());
			} else {
				callBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
			}

		}

		@Override
		protected void onTaskFinish() {

		}
	}

	/**
	 * On success the callback receives null data and the notice type, which is null when the
	 * notice switch was not 1.
	 */
	private class NoticeTask extends BaseTask {
		HttpCallBack<Object> callBack;
		Map<String, String> resultMap;

		@Override
		protected Object executeTask(Object... os) throws Exception {
			return runNotice(os);
		}

		@Override
		protected void onTaskSuccess(Object o) {
			onNoticeResult((Void) o);
		}

		public NoticeTask(Context context, HttpCallBack<Object> getNoticeCallBack) {
			super(context);
			callBack = getNoticeCallBack;
		}

		@Override
		protected void onPreTask() {

		}

		protected Void runNotice(Object... params) throws MDKException {
			resultMap = new HashMap<String, String>();
			fetchNotice(resultMap, callBack);
			return null;

		}

		protected void onNoticeResult(Void result) {

			if (callBack != null) {
				String noticeType = resultMap.get("notice_type");
				callBack.doSucess(null, noticeType);
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			// Every failure, including an MDKException, is wrapped in a new MDKException and
			// reported as CLIENT_OTHER.
			if (callBack != null) {
				callBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
			}

		}

		@Override
		protected void onTaskFinish() {

		}
	}

	/**
	 * Has no callback: its only effect is the file that fetchAd saves, and onTaskError does
	 * nothing with a failure.
	 */
	private class GameAdTask extends BaseTask {
		@Override
		protected Object executeTask(Object... os) throws Exception {
			return runAd(os);
		}

		@Override
		protected void onTaskSuccess(Object o) {
			onAdResult((Void) o);
		}

		public GameAdTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreTask() {

		}

		protected Void runAd(Object... params) throws MDKException {

			fetchAd();

			return null;

		}

		protected void onAdResult(Void result) {

		}

		@Override
		protected void onTaskError(Exception e) {

		}

		@Override
		protected void onTaskFinish() {

		}
	}

	/**
	 * Passes a new, unfilled MDKPersional together with the token returned by fetchBindGuestToken
	 * to the callback.
	 */
	private class BindGuestTokenTask extends BaseTask {
		HttpCallBack<MDKPersional> callBack = null;
		MDKPersional persional = null;
		String session = null;

		@Override
		protected Object executeTask(Object... os) throws Exception {
			return runBindGuest(os);
		}

		@Override
		protected void onTaskSuccess(Object o) {
			onBindGuestResult((String) o);
		}

		public BindGuestTokenTask(Context context, String session, HttpCallBack<MDKPersional> getBindGuestTokenCallBack) {
			super(context);
			this.session = session;
			this.callBack = getBindGuestTokenCallBack;

		}

		@Override
		protected void onPreTask() {

		}

		protected String runBindGuest(Object... params) throws MDKException {
			persional = new MDKPersional();
			String token = fetchBindGuestToken(session);
			LoginHttpManager.this.log.i("token =========" + token);
			return token;
		}

		protected void onBindGuestResult(String token) {
			if (callBack != null) {
				callBack.doSucess(persional, token);
			} else {
				TaskErrorLogUtils.getInstance().taskCallBackNullLog("getBindGuestTokenCallBack", "GetBindGuestTokenTask");
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			// With a callback, an MDKException keeps its own code and other exceptions are wrapped
			// as CLIENT_OTHER; without one, the task only logs through TaskErrorLogUtils.
			if (callBack != null) {
				if (e != null && e instanceof MDKException) {
					MDKException el = (MDKException) e;
					callBack.doFailure(e, el.getErrorCode());
				} else {
					callBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
				}
			} else {
				TaskErrorLogUtils.getInstance().taskCallBackNullLog("getBindGuestTokenCallBack", "GetBindGuestTokenTask");
			}

		}

		@Override
		protected void onTaskFinish() {

		}
	}
}
