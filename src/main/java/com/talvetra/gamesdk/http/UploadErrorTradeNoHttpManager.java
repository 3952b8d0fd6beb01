/*
 * Reports a failed order, with its channel, order number and optional error message, to the game
 * API in the background. uploadErrorTradeNo stores the three values in fields on the manager and
 * starts a task with the SDK's context; the task's executeTask calls uploadTradeNo, which wraps
 * them as a JSON string under a single "data" form field and posts it with the token. Task errors
 * go through the base handling and are then logged at info level.
 */
package com.talvetra.gamesdk.http;

import android.content.Context;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadErrorTradeNoHttpManager extends BaseAPI {
	/**
	 * Read by buildTradeNoJson on the task thread; each upload call sets them before its task
	 * starts.
	 */
	private String errorMsg;
	private String channel;
	private String tradeNo;
	private class UploadErrorTradeNoTask extends
			BaseTask {

		@Override
		protected Object executeTask(Object... os) throws Exception {
			return executeUpload(os);
		}

		@Override
		protected void onTaskSuccess(Object o) {
			notifySuccess((Void) o);
		}

		public UploadErrorTradeNoTask(Context context) {
			super(context);
		}

		protected Void executeUpload(Object... params)
				throws Exception {
			uploadTradeNo();
			return null;
		}

		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
			// Refers to the outer manager's logger, since the inner task has none of its own.
			UploadErrorTradeNoHttpManager.this.log.i("上传错误订单时出现异常");
		}

		protected void notifySuccess(Void result) {
			super.onTaskSuccess(result);
		}

	}

	/**
	 * 上传出错订单的渠道、订单号和错误信息
	 * */
	public void uploadErrorTradeNo(String channel, String tradeNo,String errorMsg) {
		this.errorMsg = errorMsg;
		this.channel = channel;
		this.tradeNo = tradeNo;
		new UploadErrorTradeNoTask(SDKKit.defaultkit().getContext())
				.executeTaskPool();
	}

	private void uploadTradeNo() throws MDKException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("data", buildTradeNoJson());
		doPostWithToken(GAMEAPIURL + "/2/trade/product/uploadErrorTradeNo",
				parameters);
	}

	private String buildTradeNoJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("channel", channel);
			jsonObject.put("trade_no", tradeNo);
			// The errorMsg key is added only when the message is non-empty.
			if (!StringUtils.isEmpty(errorMsg)) {
				jsonObject.put("errorMsg", errorMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A failed put leaves the earlier keys in place, and the partial object is still sent.
		return jsonObject.toString();
	}
	
}
