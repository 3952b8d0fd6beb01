/*
 * Drives the SDK's trade flow end to end under Robolectric: a test logs in, calls MDKTrade.gotoPay
 * as a game would, builds the screen that call started from its intent, taps views found by
 * resource name, and then checks both the answer in a Trades callback and the records in the test
 * server's store. The server, activity, loginAs, await, http and APPID come from SdkTestBase, and
 * the server's store is the state every test reads and changes. Order matters: gotoPay must run
 * before open, because open takes the intent that gotoPay started. awaitClock must move the main
 * looper on so that delayed pay work can run. PayChannelsTest reuses the static helpers.
 */
package com.talvetra.gamesdk.trade;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MDKTradeTest extends SdkTestBase {

	/** The game's TradeIntentCallBack: records the answer the TRADE broadcast brings. */
	static class Trades implements TradeIntentCallBack {
		/**
		 * Starts at -1 so a test can tell that doFail never ran; doSuccess and doCancel leave it
		 * there.
		 */
		int code = -1;
		Intent data;
		/**
		 * None of these is ever reset, so one Trades records a single trade; await returns as soon
		 * as any one of them is set.
		 */
		boolean success, fail, cancel;

		@Override
		public void doFail(int errorcode, Intent data, Context context) {
			code = errorcode;
			// doFail keeps the Intent too, so failure extras such as "iep" can be read from data.
			this.data = data;
			fail = true;
		}

		@Override
		public void doSuccess(Intent data, Context context) {
			this.data = data;
			success = true;
		}

		@Override
		public void doCancel() {
			cancel = true;
		}

		/**
		 * Returns this so a test can write trades.await().code; the condition is polled through
		 * awaitClock, so delayed callbacks get a chance to run.
		 */
		Trades await() {
			awaitClock(() -> success || fail || cancel);
			return this;
		}
	}

	/**
	 * Runs before every test here; the grant lives in static grantPhone so that PayChannelsTest
	 * can give its tests the same permissions.
	 */
	@Before
	public void grantPhoneState() {
		grantPhone();
	}

	static void grantPhone() {
		// The grant is made on the Robolectric application, which the screens built later share,
		// so their checks for these two permissions pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
	}

	/** Like await, but also moves the main looper's clock on (the pay code posts delayed work). */
	static void awaitClock(BooleanSupplier done) {
		await(() -> {
			// Each poll moves the main looper's clock 100 ms before it tests done, so a post
			// delayed by 1 s runs by the tenth poll unless done is true sooner.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** Starts the screen gotoPay asked for, with a SIM of the operator (null: none). */
	static <A extends Activity> A open(Activity game, Class<A> screen, String simOperator) {
		// getNextStartedActivity removes the intent from the game's queue, so each open takes the
		// oldest started screen exactly once; the assert stops the test before the wrong class is
		// built.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Built from the started intent so the screen gets the extras that gotoPay put on it.
		ActivityController<A> c = Robolectric.buildActivity(screen, started);
		if (simOperator != null) {
			// The SIM is set on the controller's activity before setup, so onCreate and onResume
			// already see it; with null, the shadow's defaults stay.
			org.robolectric.shadows.ShadowTelephonyManager tm = shadowOf(c.get().getSystemService(TelephonyManager.class));
			tm.setSimState(TelephonyManager.SIM_STATE_READY);
			tm.setSimOperator(simOperator);
			tm.setSimSerialNumber("89860100000000000000");
		}
		// setup runs create, start, postCreate and resume and makes the screen visible before it
		// is returned.
		return c.setup().get();
	}

	/** gotoPay(COMMTRADE) as a game calls it; the trade screen once its pay methods are loaded. */
	static MDKTradeActivity tradeScreen(Activity game, String productId, Trades trades, String simOperator) throws Exception {
		// The extend number is "ext-" plus the product id, e.g. "ext-p100", which later asserts
		// compare with trade_extendnumber and app_trade_no.
		MDKTrade.getInstance().gotoPay(productId, "ext-" + productId, MDKTradeType.COMMTRADE, trades, game);
		MDKTradeActivity screen = open(game, MDKTradeActivity.class, simOperator);
		// provider is set once the pay methods arrive, and callers read it straight after, so this
		// wait must come first.
		await(() -> screen.provider != null);
		return screen;
	}

	static View view(Activity a, String id) {
		// Resolves the view id from its name through MResource on each call, then looks it up in
		// the activity.
		return a.findViewById(MResource.getIdByName(a, "id", id));
	}

	/** The server's record of the order. */
	static JSONObject trade(String tradeNo) {
		List<JSONObject> trades = server.store().records("trade");
		// The loop holds the list's own lock, so a writer that locks the same list cannot change
		// it mid-iteration.
		synchronized (trades) {
			for (JSONObject t : trades) {
				// The first record with that trade_no wins; if none matches, the method returns
				// null, and a caller's optString on the result throws NullPointerException.
				if (t.optString("trade_no").equals(tradeNo)) {
					return t;
				}
			}
		}
		return null;
	}

	/** Presses OK on the Momo-coin confirmation. */
	private static void confirm() {
		// ProgressDialog extends AlertDialog, so without the instanceof check a latest dialog that
		// is only a spinner would match; the wait lasts until the confirmation itself is the
		// latest dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Clicks the real BUTTON_POSITIVE view, so the dialog's own listener runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void tradeScreenListsTheMethodsTheServerAllows() throws Exception {
		loginAs("100001");
		MDKTradeActivity screen = tradeScreen(activity, "p100", new Trades(), null);
		// The name row shows the product's name from the server, "100 gems" for p100.
		assertEquals("100 gems", ((TextView) view(screen, "mdk_trade_activity_name")).getText().toString());
		// p100 allows alipay, gold (recommended) and unipay (needs a Unicom SIM); no "more" page; 100001 has friends
		assertEquals(View.VISIBLE, view(screen, "mdk_trade_recommand_pay").getVisibility());
		assertEquals("陌陌币支付", ((TextView) view(screen, "mdk_trade_activity_recommend_name")).getText().toString());
		assertEquals(View.VISIBLE, view(screen, "mdk_trade_ali").getVisibility());
		assertEquals(View.GONE, view(screen, "mdk_trade_momo").getVisibility());
		assertEquals(View.GONE, view(screen, "mdk_trade_upp").getVisibility());
		assertEquals(View.GONE, view(screen, "mdk_trade_calls").getVisibility());
		assertEquals(View.GONE, view(screen, "mdk_trade_more").getVisibility());
		assertEquals(View.VISIBLE, view(screen, "mdk_trade_friend").getVisibility());
	}

	@Test
	public void momoBalancePayChargesTheServerAndAsksGuestsToBind() throws Exception {
		// guestFor gives a guest account for the key; its userid is the account that pays and
		// whose balance is checked below.
		String guest = server.store().guestFor("trade-guest").optString("userid");
		server.store().setBalance(guest, 100);
		loginAs(guest);
		Trades trades = new Trades();
		MDKTradeActivity screen = tradeScreen(activity, "p100", trades, null);
		// Tapping the recommended row brings up the confirmation that confirm() accepts.
		view(screen, "mdk_trade_recommand_pay").performClick();
		confirm();
		assertTrue(trades.await().success);
		// The trade number comes from the success Intent and keys the server lookup.
		String tradeNo = trades.data.getStringExtra("trade_number");
		assertEquals("paid", trade(tradeNo).optString("status"));
		assertEquals("ext-p100", trades.data.getStringExtra("trade_extendnumber"));
		// The balance went from 100 to 40, so the server took p100's 60 coins once.
		assertEquals(40, server.store().balance(guest));
		// a guest (pay_bind_account 2) is offered to bind an account; closing it closes the page
		Dialog bind = ShadowDialog.getLatestDialog();
		assertTrue(bind instanceof BindAccountDialog && bind.isShowing());
		bind.findViewById(MResource.getIdByName(screen, "id", "bind_cancel_img")).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void balanceTooLowOnTheServerFails() throws Exception {
		server.store().setBalance("100002", 100);
		loginAs("100002");
		Trades trades = new Trades();
		MDKTradeActivity screen = tradeScreen(activity, "p100", trades, null);
		server.store().setBalance("100002", 30); // spent elsewhere after the screen read the balance
		view(screen, "mdk_trade_recommand_pay").performClick();
		confirm();
		assertTrue(trades.await().fail);
		// Besides code 30211, the balance still at 30 shows the failed charge deducted nothing,
		// and the screen finishes after the failure.
		assertEquals(30211, trades.code);
		assertEquals(30, server.store().balance("100002"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void quickTradeFollowsTheServersSwitch() throws Exception {
		loginAs("100001");
		MDKTrade.getInstance().gotoPay("p500", "q1", MDKTradeType.QUICKTRADE, new Trades(), activity);
		// peekNextStartedActivity leaves the intent in the queue, so the wait can see it and open
		// can then take it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		open(activity, MDKTradeActivity.class, null); // switch 1: the common screen
		MDKTrade.getInstance().gotoPay("p300", "q2", MDKTradeType.QUICKTRADE, new Trades(), activity);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Because open took p500's intent, this peek sees the one started for p300.
		assertEquals(MDKTradeQuickActivity.class.getName(),
				shadowOf(activity).peekNextStartedActivity().getComponent().getClassName()); // switch 2: the quick screen
	}

	@Test
	public void failedQuickPayUploadsTheTradeNumberAndOffersRetry() throws Exception {
		loginAs("100001");
		Trades trades = new Trades();
		MDKTrade.getInstance().gotoPay("p300", "q3", MDKTradeType.QUICKTRADE, trades, activity);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Counting first makes the record at index before the one this trade uploads, even when
		// older records exist.
		int before = server.store().records("error_trade").size();
		// China Mobile SIM: the quick screen runs MM pay at once; its stand-in answers unpaid
		MDKTradeQuickActivity quick = open(activity, MDKTradeQuickActivity.class, "46000");
		// awaitClock moves the main looper's clock so that posted delayed work can reach the
		// upload.
		awaitClock(() -> server.store().records("error_trade").size() > before);
		JSONObject error = server.store().records("error_trade").get(before);
		assertEquals("mmpay", error.optString("channel"));
		// The upload's trade_no also finds the order itself marked failed on the server.
		assertEquals("failed", trade(error.optString("trade_no")).optString("status"));
		// redirect switch 2: a dialog offers another way; cancelling it fails the trade
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		retry.findViewById(MResource.getIdByName(quick, "id", "tv_cancel")).performClick();
		assertEquals(30211, trades.await().code);
	}

	@Test
	public void friendPayAsksTheFriendThroughIep() throws Exception {
		loginAs("100001");
		Trades trades = new Trades();
		MDKTradeActivity screen = tradeScreen(activity, "p100", trades, null);
		// The friend row starts MDKFrinedsListActivity from the trade screen, so open reads the
		// screen's queue, not the game's.
		view(screen, "mdk_trade_friend").performClick();
		MDKFrinedsListActivity friends = open(screen, MDKFrinedsListActivity.class, null);
		ListView list = (ListView) view(friends, "fragment_share_listview");
		// The list fills in later, so the test waits for both friends before clicking.
		await(() -> list.getAdapter().getCount() == 2);
		// A null view, position 0 and id 0 pick the first friend, whom the iep record then names
		// as 100002.
		list.performItemClick(null, 0, 0);
		assertTrue(trades.await().fail);
		// Asking a friend ends with doFail 40323 rather than success, and "iep" holds
		// String.valueOf(RESULT_OK), which is "-1".
		assertEquals(40323, trades.code);
		assertEquals(String.valueOf(Activity.RESULT_OK), trades.data.getStringExtra("iep"));
		List<JSONObject> ieps = server.store().records("iep");
		// The newest iep record is the request this tap sent.
		JSONObject iep = ieps.get(ieps.size() - 1);
		assertEquals("100002", iep.optString("to"));
		assertEquals("p100", iep.optString("productid"));
		assertEquals("ext-p100", iep.optString("app_trade_no"));
	}

	@Test
	public void friendWithoutPhotoClearsTheRowsPicture() throws Exception {
		// Two fresh guests who follow each other give a list of exactly one friend.
		String a = server.store().guestFor("friend-a").optString("userid"), b = server.store().guestFor("friend-b").optString("userid");
		server.store().follow(a, b);
		server.store().follow(b, a);
		loginAs(a);
		// Built with no intent, because the list is tested on its own rather than from a trade.
		MDKFrinedsListActivity friends = Robolectric.buildActivity(MDKFrinedsListActivity.class).setup().get();
		ListView list = (ListView) view(friends, "fragment_share_listview");
		await(() -> list.getAdapter().getCount() == 1);
		// A null convertView inflates a new row, which the second getView call gets back as a
		// recycled row.
		View row = list.getAdapter().getView(0, null, list);
		ImageView photo = row.findViewById(MResource.getIdByName(friends, "id", "userlist_iv_photo"));
		photo.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)); // what the recycled row showed
		// Rebinding the row to a friend with no photo must clear the bitmap, or the old picture
		// would stay.
		list.getAdapter().getView(0, row, list);
		assertNull(photo.getDrawable());
	}

	/**
	 * Feeds the screen a result under request code 122 and scans every captured log line; each
	 * line is the assertion message, so a failure shows the line that leaked the token.
	 */
	@Test
	public void ssoBindKeepsTheTokenOutOfTheLog() throws Exception {
		loginAs("100001");
		MDKTradeActivity screen = tradeScreen(activity, "p100", new Trades(), null);
		screen.onActivityResult(122, Activity.RESULT_OK, new Intent().putExtra("token", "sso-token-77"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("sso-token-77"));
		}
	}

	@Test
	public void morePayPageChargesAndReportsSuccess() throws Exception {
		server.store().setBalance("100004", 1000);
		loginAs("100004");
		Trades trades = new Trades();
		MDKTradeActivity screen = tradeScreen(activity, "p500", trades, null);
		view(screen, "mdk_trade_more").performClick();
		MDKWebPayActivity web = open(screen, MDKWebPayActivity.class, null);
		// what the page does in the WebView: open the order, then pay it
		String page = http(server.baseUrl() + "/pay/more", "appid=" + APPID + "&token=" + MDKMomo.defaultMDKMomo().getToken()
				+ "&productid=p500&app_trade_no=ext-p500")[1];
		// (?s) lets . span lines, so the whole page is replaced by the hidden trade_no value, e.g.
		// value="T9" gives "T9"; if nothing matches, replaceAll leaves the page unchanged and that
		// text is sent as trade_no.
		String tradeNo = page.replaceAll("(?s).*name=\"trade_no\" value=\"([^\"]+)\".*", "$1");
		String redirect = http(server.baseUrl() + "/pay/more/charge", "token=" + MDKMomo.defaultMDKMomo().getToken()
				+ "&trade_no=" + tradeNo)[0];
		WebView webView = (WebView) view(web, "webview_pay");
		// Handing the redirect to the WebView's client acts as the page navigating there.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
		assertTrue(trades.await().success);
		assertEquals("p500", trades.data.getStringExtra("product_id"));
		// 1000 down to 700 shows that p500 cost 300.
		assertEquals(700, server.store().balance("100004"));
	}

	@Test
	public void h5TradeSendsTheSmsAndReportsTheRedirect() throws Exception {
		loginAs("100001");
		Trades trades = new Trades();
		// H5TRADE opens MDKWebH5PayActivity straight from the game, with no trade screen in
		// between.
		MDKTrade.getInstance().gotoPay("p100", "ext-h5", MDKTradeType.H5TRADE, trades, activity);
		MDKWebH5PayActivity h5 = open(activity, MDKWebH5PayActivity.class, "46000");
		await(() -> "10658099".equals(h5.product.phone));
		// the H5 page (posted by the WebView) opens the order
		String back = MDKMomo.defaultMDKMomo().getRedirectUrl();
		http(server.baseUrl() + "/charge/sms/cm/pay", "redirect_uri=" + back + "&appid=" + APPID + "&token="
				+ MDKMomo.defaultMDKMomo().getToken() + "&productid=p100&app_trade_no=ext-h5");
		List<JSONObject> tradeList = server.store().records("trade");
		// The newest trade record is the order that this post opened; the test keeps this
		// JSONObject and polls its status below.
		JSONObject order = tradeList.get(tradeList.size() - 1);
		WebView webView = (WebView) view(h5, "mdk_activity_webhpay_webView");
		// The sendsms action makes the screen send the SMS, which the shadow SmsManager records.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, back + "?action=sendsms");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658099", sms.getDestinationAddress());
		assertEquals("DV100", sms.getText());
		await(() -> "paid".equals(order.optString("status"))); // the SMS count bills the order
		// The success action is what brings doSuccess with the extend number and product id.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, back + "?action=success");
		assertTrue(trades.await().success);
		assertEquals("ext-h5", trades.data.getStringExtra("trade_extendnumber"));
		assertNotNull(trades.data.getStringExtra("product_id"));
	}
}
