/*
 * Connects a host game to the SDK singletons: each public static entry starts one SDK operation
 * and reports its outcome as a short text line through result to the single registered
 * PopSdkListener. ngamerun registers the app id, redirect and scheme with MDKMomo, and the other
 * entries then use that same singleton. UserCenter chains an asynchronous login into
 * openUserCenter when no session exists, and charge turns a JSON string into the arguments of a
 * pay call. The listener is static shared state, so a later setCenterListener replaces the earlier
 * one.
 */
package com.evnenix.popcentersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.evnenix.popcentersdk.business.PopSdkListener;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.trade.MDKTrade;
import com.talvetra.gamesdk.trade.MDKTradeType;
import com.talvetra.gamesdk.trade.TradeIntentCallBack;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The demo's bridge to the SDK: each call starts the SDK job of that name, and what the SDK
 * answers goes to the listener's CenterResult.
 */
public class N0Run {

	/** The app's own scheme; the login redirect goes back to it. */
	private static final String SCHEME = "com.pelrotia.game.gmnn";
	/**
	 * Built from SCHEME, so the redirect URI and the scheme given to registerWithAppinfo always
	 * share the same prefix.
	 */
	private static final String REDIRECT = SCHEME + "://redirect";

	/**
	 * Null until setCenterListener runs; every result line of every entry point goes to this one
	 * receiver.
	 */
	private static PopSdkListener centerListener;

	public static void setCenterListener(PopSdkListener listener) {
		centerListener = listener;
	}

	private static void result(String msg) {
		// Lines produced while no listener is set are dropped, not queued for a later listener.
		if (centerListener != null) {
			centerListener.CenterResult(msg);
		}
	}

	/** appInfo is "appid-..."; registers the app and tells the SDK the game is running. */
	public static void ngamerun(Activity activity, String appInfo) {
		// Keeps the text before the first hyphen, e.g. "12345-abc" gives "12345"; an appInfo
		// without a hyphen is used whole.
		String appid = appInfo.split("-")[0];
		MDKMomo.defaultMDKMomo().registerWithAppinfo(appid, REDIRECT, SCHEME, true, activity);
		MDKMomo.defaultMDKMomo().appBecomeActive();
	}

	/** Logs in if needed, then opens the user center; showLogo shows or hides its floating logo. */
	public static void UserCenter(final Activity activity, final boolean showLogo) {
		// With a session already present, the login step is skipped, so no login line is reported
		// before the usercenter line.
		if (MDKMomo.defaultMDKMomo().isLogin) {
			openUserCenter(activity, showLogo);
			return;
		}
		// Login completes asynchronously; the center opens only from doSucess, so a failed or
		// cancelled login reports its line and leaves the center closed.
		MDKMomo.defaultMDKMomo().login(activity, new HttpCallBack<MDKPersional>() {
			@Override
			public void doSucess(MDKPersional persional, String... moreData) {
				result("login success " + persional.getUserId());
				openUserCenter(activity, showLogo);
			}

			@Override
			public void doFailure(Exception e, int errorcode) {
				result("login fail " + errorcode);
			}

			@Override
			public void doCancel() {
				result("login cancel");
			}
		});
	}

	/**
	 * Order is logo state first, then the center activity launch, then the result line carrying
	 * the current user id.
	 */
	private static void openUserCenter(Activity activity, boolean showLogo) {
		if (showLogo) {
			MDKMomo.defaultMDKMomo().showUserCenterLogo(activity, MDKLogoPlaceType.MDKLogoPlaceLeftUpper);
		} else {
			MDKMomo.defaultMDKMomo().hideUserCenterLogo(activity);
		}
		activity.startActivity(new MDKLaunch().getPersionalCenterActivityIntet(activity));
		result("usercenter " + MDKMomo.defaultMDKMomo().getCurrentUserId());
	}

	public static void UserLogout(Activity activity) {
		MDKMomo.defaultMDKMomo().logout();
		result("logout");
	}

	/**
	 * Pays the product chargeInfoJson names (iapname), with its reserved value as the game's trade number.
	 * type and flag have no counterpart in the SDK's pay call.
	 */
	public static void charge(Activity activity, String type, String chargeInfoJson, boolean flag) {
		// optString turns a missing iapname or reserved key into an empty string rather than an
		// error; only malformed JSON reaches the JSONException branch.
		try {
			JSONObject chargeInfo = new JSONObject(chargeInfoJson);
			MDKTrade.getInstance().gotoPay(chargeInfo.optString("iapname"), chargeInfo.optString("reserved"),
					MDKTradeType.COMMTRADE, new TradeIntentCallBack() {
						@Override
						public void doSuccess(Intent data, Context context) {
							// The trade number is read from the result Intent's "trade_number"
							// extra; if it is absent the line ends in "null".
							result("charge success " + data.getStringExtra("trade_number"));
						}

						@Override
						public void doFail(int errorcode, Intent data, Context context) {
							result("charge fail " + errorcode);
						}

						@Override
						public void doCancel() {
							result("charge cancel");
						}
					}, activity);
		} catch (JSONException e) {
			result("charge fail " + e.getMessage());
		} catch (MDKException e) {
			// gotoPay can throw before any callback runs; that error code is reported in the same
			// "charge fail" form as a failed payment.
			result("charge fail " + e.getErrorCode());
		}
	}

	public static void SdkSubmitExtendData(String json, Activity activity) {
		// The JSON text is passed through unparsed, and the result line echoes getPlayerInfo as
		// read right after the submit.
		MDKMomo.defaultMDKMomo().submitPlayerDataWithDic(json);
		result("extenddata " + MDKMomo.defaultMDKMomo().getPlayerInfo());
	}

	public static void setScreenOrientation(Activity activity, boolean landscape) {
		// true locks the activity to landscape, false to portrait; no SDK call or result line is
		// involved.
		activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Hides the floating logo for this activity, then ends the pay session; unlike the other
	 * entries it reports nothing to the listener.
	 */
	public static void SDKDestroy(Activity activity) {
		MDKMomo.defaultMDKMomo().hideUserCenterLogo(activity);
		MDKMomo.defaultMDKMomo().exitThirdPay();
	}
}
