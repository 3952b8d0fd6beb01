/*
 * Announces account-bind outcomes by broadcasting intents whose action is the host package name, a
 * dot, then a fixed bind suffix. On success it also refreshes the shared MDKAuthentication token.
 * Both success paths first call clearAuthTokenQuick and clearName, then read the token and write
 * it back with setAuthToken. They differ in when the broadcast goes out. getBindSuccess
 * additionally returns a separate intent with no action that carries the token and the caller's
 * sex, icon and profile.
 */
package com.talvetra.gamesdk.api;

import android.content.Intent;

import com.talvetra.gamesdk.log.Log4Android;

public class WebUtil {

	private static Log4Android logger = new Log4Android("WebUtil");

	public static Intent getBindSuccess(String sex, String icon, String profile) {
		return buildBindSuccessIntent(sex, icon, profile);
	}

	private static Intent buildBindSuccessIntent(String sex, String icon, String profile) {
		MDKAuthentication.defaultAuthentication().clearAuthTokenQuick();
		MDKAuthentication.defaultAuthentication().clearName();
		
		logger.i("处理绑定成功=====");
		
		// 发送绑定成功广播
		Intent intent = new Intent(SDKKit.defaultkit().getPackageName() + "." + "com.talvetra.com.bind.SUCCESS");

		SDKKit.defaultkit().getContext().sendBroadcast(intent);
		// The broadcast intent is replaced here, so the returned intent has no action and holds
		// only the extras added below.
		intent = new Intent();
		
		String token = MDKAuthentication.defaultAuthentication().getAuthToken();
		// Logs only whether the token is null, masking any real value.
		logger.i("token =" + (token == null ? "null" : "***"));
		intent.putExtra("token", token);
		MDKAuthentication.defaultAuthentication().setAuthToken(token, "commom");
		
		intent.putExtra("sex", sex);
		intent.putExtra("icon", icon);
		intent.putExtra("profile", profile);

		return intent;
	}
	
	public static void sendBindFail(){
		logger.i("处理绑定失败=====");
		// Receivers must register for the same composed action, package name plus "." plus the
		// suffix, to see this broadcast.
		Intent intent = new Intent(SDKKit.defaultkit().getPackageName() + "." + "com.talvetra.com.bind.FAIL");
		SDKKit.defaultkit().getContext().sendBroadcast(intent);
	}
	
	public static void sendBindSuccess(){
		MDKAuthentication.defaultAuthentication().clearAuthTokenQuick();
		MDKAuthentication.defaultAuthentication().clearName();
		
		String token = MDKAuthentication.defaultAuthentication().getAuthToken();
		logger.i("token =" + (token == null ? "null" : "***"));
		MDKAuthentication.defaultAuthentication().setAuthToken(token, "commom");
		
		logger.i("处理绑定成功=====");
		// Unlike buildBindSuccessIntent, the broadcast here goes out only after the token has been
		// read and stored again.
		Intent intent = new Intent(SDKKit.defaultkit().getPackageName() + "." + "com.talvetra.com.bind.SUCCESS");
		SDKKit.defaultkit().getContext().sendBroadcast(intent);
	}

}
