// Stand-in for the game host com.baiyou.BullFight.BullFight (a Cocos-style game activity, not
// rebuilt): it does only the host's part for the com.dorviria glue. It registers the app with the
// SDK, creates MomoLogin and UserList, hands them to AlertMessage, forwards activity results and
// the resume to MomoLogin, loads the game's native library (its stand-in is stubs/c/bullfight.c,
// which prints each MomoCallBack native call) and has the statics the glue calls.
package com.baiyou.BullFight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dorviria.AlertMessage;
import com.dorviria.MomoLogin;
import com.dorviria.UserList;
import com.talvetra.gamesdk.api.MDKMomo;

import java.util.UUID;

public class BullFight extends Activity {

	public static final String APPID = "6017382672";
	public static final String REDIRECT = "http://gamesdk.example/redirect";
	public static final String SCHEME = "com.pelrotia.game.gmnn";

	static {
		System.loadLibrary("bullfight");
	}

	private static BullFight s_instance = null;
	private MomoLogin m_momoLogin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;
		MDKMomo.defaultMDKMomo().registerWithAppinfo(APPID, REDIRECT, SCHEME, true, this);
		m_momoLogin = new MomoLogin(this);
		AlertMessage.onCreateHandleMessage(this, m_momoLogin, new UserList(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_momoLogin.onAppBecomeActiveTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_momoLogin.onActivityResult(requestCode, resultCode, data);
	}

	public static Context getContext() {
		return s_instance;
	}

	/** A random id made on the first call and kept in the host's preferences. */
	public static String getDeviceToken() {
		SharedPreferences prefs = s_instance.getSharedPreferences("bullfight", Context.MODE_PRIVATE);
		if (!prefs.contains("device_token")) {
			prefs.edit().putString("device_token", UUID.randomUUID().toString()).commit();
		}
		return prefs.getString("device_token", null);
	}

	public static String getVerion() {
		try {
			return s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			s_instance.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The game keeps the logged-in user for its own account; the stand-in only logs it. */
	public static void loginCallbackAlin(String account, String userId, int type) {
		Log.d("BullFight", "loginCallbackAlin " + account + "," + userId + "," + type);
	}

	/** Returns and clears the calls the native library stand-in has recorded, one per line. */
	public static native String takeNativeCalls();
}
