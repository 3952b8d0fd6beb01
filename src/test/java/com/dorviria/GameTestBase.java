/*
 * Launches the BullFight activity under Robolectric with every SDK singleton logged out. send
 * turns a message name into AlertMessage's code and arguments. It then plays the user on any
 * login, logout or pay screen. Finally it idles the main looper, gathering native calls until the
 * pattern that ends that message's answer appears. Every send starts from an empty call buffer and
 * an empty started-activity queue, so a result holds only that message's calls.
 */
package com.dorviria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baiyou.BullFight.BullFight;
import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.activity.MDKQuickWebLoginActivity;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.trade.MDKTradeActivity;
import com.talvetra.gamesdk.util.MDKUserType;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.time.Duration;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game host stand-in (BullFight) launched under Robolectric against the stand-in server: send()
 * posts a message through AlertMessage.onSendMessage as the game does, answers the SDK's screens as a
 * user would, and returns the MomoCallBack native calls that came back.
 */
public abstract class GameTestBase extends SdkTestBase {
	/** Message names and AlertMessage's codes. */
	static final String[] NAMES = { "exit:90", "login:91", "logout:92", "bind:93", "friends:102", "nearby:103",
			"friendrank:104", "worldrank:105", "arearank:106", "user:107", "userdone:108", "addfriend:109",
			"sharetouser:110", "sharetosheet:111", "savephoto:112", "shake:113", "umengupdate:114", "tieba:117",
			"feedback:118", "pay:120", "devicetoken:121", "version:122", "forceupdate:123", "center:124",
			"call:200", "clip:201", "startapp:202", "qq:203" };

	/**
	 * The launched host activity; screens started from it are read through its shadow.
	 */
	protected BullFight game;
	/**
	 * Native calls gathered for the current send; send clears it and ended() appends to it.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Before
	public void launchGame() {
		// the SDK's singletons outlive a test; start each one logged out
		MDKAuthentication auth = MDKAuthentication.defaultAuthentication();
		auth.setAuthToken(null, null);
		auth.clearAuth();
		auth.setUserType(MDKUserType.MDKUserTypeUnkown);
		// as on a device, a file that is not there decodes to no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// setup() takes the activity through create, start and resume.
		game = Robolectric.buildActivity(BullFight.class).setup().get();
		// Discards the calls made by the launch itself, so the first send sees only its own.
		BullFight.takeNativeCalls();
	}

	/** Sends "name[:arg[:arg]]" (or its number) and returns the native calls up to its answer's end. */
	protected String send(String message) throws Exception {
		String[] a = message.trim().split(":");
		int code = code(a[0]);
		// Cleared first so the returned text holds this message's calls only.
		calls.setLength(0);
		// Only screens started by this message are now queued, which the login and pay waits rely
		// on.
		shadowOf(game).clearNextStartedActivities();
		// Recorded before sending so the logout wait can tell its new dialog from an older one.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		switch (code) {
			case AlertMessage.MSG_REQUEST_GETNEARBY_LIST:
				// Nearby takes two ints, defaulting to 0 and 20.
				AlertMessage.onSendMessage(code, Integer.parseInt(arg(a, 1, "0")), Integer.parseInt(arg(a, 2, "20")));
				break;
			case AlertMessage.MSG_REQUEST_GET_RANK_FRIEND_LIST:
			case AlertMessage.MSG_REQUEST_GET_RANK_WORLD_LIST:
			case AlertMessage.MSG_REQUEST_GET_RANK_AREA_LIST:
				// count, score type
				AlertMessage.onSendMessage(code, Integer.parseInt(arg(a, 1, "20")), arg(a, 2, "1"));
				break;
			case AlertMessage.MSG_REQUEST_PAY:
				// product id, trade number
				AlertMessage.onSendMessage(code, arg(a, 1, "p100"), arg(a, 2, "T" + System.currentTimeMillis()));
				break;
			case AlertMessage.MSG_REQUEST_SHARE_TO_USER:
			case AlertMessage.MSG_REQUEST_SHARE_TO_SHEET:
				AlertMessage.onSendMessage(code, arg(a, 1, ""), arg(a, 2, ""));
				break;
			default:
				// For login the argument is the userid to submit on the web screen, not part of
				// the message.
				if (a.length > 1 && code != AlertMessage.MSG_REQUEST_LOGIN) {
					AlertMessage.onSendMessage(code, a[1]);
				} else {
					AlertMessage.onSendMessage(code);
				}
		}
		String end = end(code);
		if (code == AlertMessage.MSG_REQUEST_LOGIN) {
			// Either the login screen starts or the answer arrives without one, e.g. when a user
			// is already logged in.
			await(() -> shadowOf(game).peekNextStartedActivityForResult() != null || ended(end));
			if (!ended(end)) {
				webLogin(a.length > 1 ? a[1] : null);
			}
		} else if (code == AlertMessage.MSG_REQUEST_LOGOUT) {
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
			// The positive button confirms the logout.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else if (code == AlertMessage.MSG_REQUEST_PAY) {
			payWithAlipay();
		}
		if (end != null) {
			await(() -> ended(end));
		} else {
			// With no end call to wait for, ten rounds, each about 100 ms of looper time plus 20
			// ms of real time, gather whatever arrives.
			for (int i = 0; i < 10; i++) {
				ended(null);
				Thread.sleep(20);
			}
		}
		return calls.toString();
	}

	/** Idles the main looper and tells whether the native calls so far hold the end pattern. */
	private boolean ended(String end) {
		// idleFor advances the paused looper's clock and runs every task due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the pay code posts delayed work
		calls.append(BullFight.takeNativeCalls());
		// find searches the whole gathered text, so an end call taken in an earlier round still
		// matches.
		return end != null && Pattern.compile(end).matcher(calls).find();
	}

	/** The native call that ends a message's answer, or null when the message has none. */
	private static String end(int code) {
		switch (code) {
			case 91: return "nativeLogin(Success|Fail)";
			case 92: return "nativeUserLogout";
			case 102: case 103: case 104: case 105: case 106: case 107:
				// The list type is code - 101, with 107 mapped to 6; e.g. 104 gives
				// "nativeLoadUserData(Successed|Fail)\(3,". The comma keeps one type from matching
				// the start of another.
				return "nativeLoadUserData(Successed|Fail)\\(" + (code == 107 ? 6 : code - 101) + ",";
			case 109: return "nativeRequestAddFriend";
			case 110: case 111: return "nativeShare";
			case 112: return "nativeSavePhoto";
			case 120: return "nativePay";
			case 121: return "nativeSetDeviceToken";
			case 122: return "nativeSetAppVersion";
			default: return null;
		}
	}

	static int code(String name) {
		for (String n : NAMES) {
			// Matches the whole name up to ':', so code("pay") finds "pay:120" and "user" does not
			// match "userdone:108".
			if (n.startsWith(name + ":")) {
				return Integer.parseInt(n.substring(name.length() + 1));
			}
		}
		// A number passes straight through; an unknown name throws NumberFormatException.
		return Integer.parseInt(name);
	}

	private static String arg(String[] a, int i, String dflt) {
		// split drops trailing empty strings, so "pay:p100:" has two parts and takes the default
		// trade number.
		return a.length > i ? a[i] : dflt;
	}

	/** The web login screen: the user submits the server's login page, with userid or the pre-filled one. */
	private void webLogin(String userid) throws Exception {
		// Takes the login request the game started for a result, which also removes it from the
		// queue.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		MDKQuickWebLoginActivity screen = Robolectric.buildActivity(MDKQuickWebLoginActivity.class, started.intent).setup().get();
		// The redirect is BullFight.REDIRECT; a null userid keeps the pre-filled user.
		webLogin(screen, BullFight.REDIRECT, userid);
		// Hands the screen's result code and intent back to the game, as the returning screen
		// would.
		shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The pay screen: the user taps the Alipay row once the pay methods have loaded. */
	private void payWithAlipay() {
		// The trade screen is a plain started activity, not one started for a result.
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent started = shadowOf(game).getNextStartedActivity();
		MDKTradeActivity screen = Robolectric.buildActivity(MDKTradeActivity.class, started).setup().get();
		View alipay = screen.findViewById(MResource.getIdByName(screen, "id", "mdk_trade_ali"));
		// Also stops waiting if the pay answer came before the methods loaded; calls taken by
		// ended() here stay in the returned text.
		await(() -> ended("nativePay") || alipay.getVisibility() == View.VISIBLE);
		alipay.performClick();
	}
}
