/*
 * Sends statistics events to the game API on a background task. Each uploadStatisLog overload
 * builds a StatisticsLogTask and runs it through executeTaskPool; the task's executeTask calls
 * back into the outer sendStatisLog, which assembles the form parameters and posts them. Event
 * info is an optional JSON object with one key, and the login flag decides whether the post is
 * signed with a token and user id or sent with a ticket and user agent.
 */
package com.talvetra.gamesdk.http;

import android.content.Context;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsLogHttpManager extends BaseAPI {

	/**
	 * Carries the arguments of one upload from the calling thread to executeTask; they are set
	 * once in the constructor.
	 */
	private class StatisticsLogTask<T> extends BaseTask {
		private boolean isLogin;
		private String typeId;
		private String eventId;
		private String eventInfo;

		@Override
		protected Object executeTask(Object... os) throws Exception {
			return executeLogTask(os);
		}

		@Override
		protected void onTaskSuccess(Object o) {
			// executeLogTask returns null, and casting null to Void always succeeds.
			notifySuccess((Void) o);
		}

		public StatisticsLogTask(Context context, boolean isAutoLogin,
				String eventId, String typeId, String eventInfo) {
			super(context);
			this.isLogin = isAutoLogin;
			this.typeId = typeId;
			this.eventId = eventId;
			this.eventInfo = eventInfo;
		}

		@Override
		protected void onPreTask() {
			super.onPreTask();
		}

		protected Void executeLogTask(Object... params) throws Exception {
			sendStatisLog(isLogin, eventId, typeId, eventInfo);
			return null;
		}

		protected void notifySuccess(Void result) {
			super.onTaskSuccess(result);
		}

		@Override
		protected void onTaskError(Exception e) {

		}

		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}

	}

	/**
	 * 统计数据
	 * */
	public void uploadStatisLog(Context context, boolean isLogin,
			String eventId, String typeId) {
		// No event info is passed, so sendStatisLog leaves out the eventinfo parameter.
		new StatisticsLogTask(context, isLogin, eventId, typeId, null)
				.executeTaskPool();
	}

	public void uploadStatisLog(Context context, boolean isLogin,
			String eventId, String typeId, String eventInfoValue) {
		// The JSON key is fixed, so only the value varies with this overload.
		new StatisticsLogTask(context, isLogin, eventId, typeId,
				buildEventInfo("charge_channel", eventInfoValue)).executeTaskPool();
	}

	public void uploadStatisLog(Context context, boolean isLogin,
			String eventId, String typeId, String eventInfoName, String eventInfoValue) {
		new StatisticsLogTask(context, isLogin, eventId, typeId,
				buildEventInfo(eventInfoName, eventInfoValue)).executeTaskPool();
	}

	private void sendStatisLog(boolean isLogin, String eventId, String typeId,
			String eventInfo) throws MDKException {
		Map<String, String> parameters = new HashMap<String, String>();
		String appid = MDKMomo.defaultMDKMomo().getAppid();
		parameters.put("appid", appid);
		parameters.put("typeid", typeId);
		parameters.put("eventid", eventId);
		// Null or empty event info is not sent at all.
		if (!StringUtils.isEmpty(eventInfo)) {
			parameters.put("eventinfo", eventInfo);
		}

		// Both branches post to the same path; only the identifying parameters and the signing
		// differ.
		if (!isLogin) {
			parameters.put("ticket", StringUtils.getStricket());
			parameters
					.put("ua", SDKKit.defaultkit().getUserAgentStr());
			doPost(GAMEAPIURL + "/2/functionlog/log", parameters);
		} else {
			parameters.put("userid", MDKMomo.defaultMDKMomo()
					.getCurrentUserId());
			doPostWithToken(GAMEAPIURL + "/2/functionlog/log", parameters);
		}
	}

	/**
	 * For name "charge_channel" and value "x" this returns {"charge_channel":"x"}; a null value
	 * leaves the object empty, giving "{}", which is still non-empty and therefore still sent.
	 */
	private String buildEventInfo(String name, String value) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
