/*
 * Runs MainActivity and prints what happens when its buttons are pressed. Each press clicks the
 * button, then idles the looper. While idling it plays the user on any SDK screen started for a
 * result: web login, trade, or user center. For buttons in REPORTING it waits for a new
 * CenterResult log line. The log and broadcast lists are cumulative, so callers compare sizes
 * before and after; MainActivityTest reuses open, press, find and results.
 */
package com.evnenix.popcentersdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.activity.MDKQuickWebLoginActivity;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.trade.MDKTradeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command of the demo screen (not a *Test, so the default test run skips it):
 * mvn -B -q test -Pdemo -Dpress=msp_xlistview_header_hint_normal,msp_xlistview_footer_hint_normal
 * Starts the stand-in server, opens MainActivity, prints its buttons, presses those of -Dpress (label
 * or id name, comma-separated) and answers the SDK screens they open as a user would; prints the
 * CenterResult lines (through XPUtils), the started screens, the sent broadcasts and the log lines.
 */
public class DemoLauncher extends SdkTestBase {

	/** The buttons whose jobs answer through CenterResult. */
	private static final String[] REPORTING = { "msp_action_settings", "msp_close",
			"msp_xlistview_footer_hint_normal", "msp_xlistview_header_hint_normal" };

	/**
	 * Index into ShadowLog's list of the first line printLogs has not printed yet.
	 */
	private static int logsSeen;

	/** MainActivity registers the SDK itself (N0Run.ngamerun), so the base class's registration is left out. */
	@Override
	public void startSdk() {
	}

	/**
	 * Lists the buttons, presses those named in -Dpress in order, then takes the activity through
	 * pause, stop and destroy; logs are printed after each step.
	 */
	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> controller = open();
		MainActivity main = controller.get();
		printLogs();
		System.out.println("Screen:");
		for (Button b : buttons(main)) {
			System.out.println("  [" + name(b) + "] " + b.getText());
		}
		String press = System.getProperty("press", "").trim();
		// An empty -Dpress presses nothing, instead of looking for a button named "".
		for (String label : press.isEmpty() ? new String[0] : press.split(",")) {
			Button b = find(main, label.trim());
			System.out.println("> press [" + name(b) + "] " + b.getText());
			press(main, b);
			printLogs();
		}
		controller.pause().stop().destroy();
		printLogs();
	}

	/** Opens MainActivity (SdkTestBase has started the stand-in server and pointed the SDK at it). */
	static ActivityController<MainActivity> open() {
		// install-time permissions of the manifest (targetSdkVersion 22)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE);
		// Earlier log lines are skipped, so only this screen's lines are printed.
		logsSeen = ShadowLog.getLogs().size();
		// setup() takes the activity through create, start and resume, so its buttons exist when
		// this returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Clicks b, answers the screens it opens until its CenterResult comes (at most 10 s), prints the broadcasts it sent. */
	static void press(MainActivity main, Button b) throws Exception {
		// Counted first so only the broadcasts of this press are printed.
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		answerUntilDone(main, b);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent; i < broadcasts.size(); i++) {
			System.out.println("  broadcast " + broadcasts.get(i));
		}
	}

	private static void answerUntilDone(MainActivity main, Button b) throws Exception {
		// results() is cumulative, so a new result shows up as a larger size.
		int before = results().size();
		b.performClick();
		boolean reports = java.util.Arrays.asList(REPORTING).contains(name(b));
		// At most 100 rounds of 100 ms looper time plus a 20 ms sleep, which is about 10 s of real
		// time.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			if (started != null) {
				// Also pops the next entry of the plain started-activity list, so that list does
				// not keep the screen just handled.
				shadowOf(main).getNextStartedActivity();
				System.out.println("  started " + started.intent);
				answer(main, started);
			} else if (!reports || results().size() > before) {
				return;
			}
			Thread.sleep(20);
		}
	}

	/** What the user does on a screen the SDK opened. */
	private static void answer(MainActivity main, ShadowActivity.IntentForResult started) throws Exception {
		// An intent without a component gives "", which matches none of the screens below.
		String screen = started.intent.getComponent() == null ? "" : started.intent.getComponent().getClassName();
		if (screen.equals(MDKQuickWebLoginActivity.class.getName())) {
			// logs in on the server's login page with the user it offers
			MDKQuickWebLoginActivity web = Robolectric.buildActivity(MDKQuickWebLoginActivity.class, started.intent).setup().get();
			// Uses the SDK's own redirect URL; null keeps the user the page pre-fills.
			webLogin(web, MDKMomo.defaultMDKMomo().getRedirectUrl(), null);
			// Passes the login result back to MainActivity, as the returning screen would.
			shadowOf(main).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		} else if (screen.equals(MDKTradeActivity.class.getName())) {
			// picks the recommended pay method
			MDKTradeActivity trade = Robolectric.buildActivity(MDKTradeActivity.class, started.intent).setup().get();
			TextView product = trade.findViewById(MResource.getIdByName(trade, "id", "mdk_trade_activity_name"));
			// A filled product name means the order loaded; a finishing screen means it will not.
			await(() -> product.getText().length() > 0 || trade.isFinishing());
			if (!trade.isFinishing()) {
				System.out.println("  trade screen: " + product.getText() + ", taps the recommended pay method");
				trade.findViewById(MResource.getIdByName(trade, "id", "mdk_trade_recommand_pay")).performClick();
			}
		} else if (screen.equals(MDKPersionalCenterActivity.class.getName())) {
			MDKPersionalCenterActivity center = Robolectric.buildActivity(MDKPersionalCenterActivity.class, started.intent).setup().get();
			TextView name = center.findViewById(MResource.getIdByName(center, "id", "mdk_persional_center_name_textView1"));
			System.out.println("  user center: " + name.getText());
		}
	}

	/** The CenterResult messages MainActivity got so far. */
	static List<String> results() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XPUtils")) {
			// E.g. "CenterResult-->logout" gives "logout"; lines without the prefix are ignored.
			if (item.msg.startsWith("CenterResult-->")) {
				out.add(item.msg.substring("CenterResult-->".length()));
			}
		}
		return out;
	}

	/** The screen's buttons, in layout order. */
	static List<Button> buttons(Activity a) {
		List<Button> out = new ArrayList<>();
		// Starts from the content view, so only the activity's own layout is searched.
		collect(a.findViewById(android.R.id.content), out);
		return out;
	}

	static Button find(Activity a, String labelOrName) {
		for (Button b : buttons(a)) {
			// The first match in layout order wins, by label or by id name.
			if (labelOrName.equals(b.getText().toString()) || labelOrName.equals(name(b))) {
				return b;
			}
		}
		throw new IllegalArgumentException("no button " + labelOrName);
	}

	/** The id name of a button (its R.string name), or "-" if it has none. */
	static String name(View v) {
		// getResourceEntryName gives the bare name, e.g. "msp_close".
		return v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
	}

	private static void collect(View v, List<Button> out) {
		if (v instanceof Button) {
			out.add((Button) v);
		}
		// A view that is not a ViewGroup has no children, so the loop runs zero times for it.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Prints the log lines since the last call (XPUtils prints its own). */
	private static void printLogs() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (int i = logsSeen; i < logs.size(); i++) {
			ShadowLog.LogItem item = logs.get(i);
			// XPUtils lines are left out because that tag prints its own output.
			if (!"XPUtils".equals(item.tag)) {
				System.out.println("  log " + item.tag + ": " + item.msg);
			}
		}
		logsSeen = logs.size();
	}
}
