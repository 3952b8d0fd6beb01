/*
 * Checks each pay method of the trade screen, one per test. payWith makes the server recommend a
 * method for p300, opens the screen and taps the recommended row, and the test then reads the
 * concrete PayMethod's order and the code in the shared Trades. Methods that finish in an SDK
 * activity also need answerSdkActivity, which uses the screen field that payWith set. Static flags
 * on the SDK classes carry over between tests, so PayTask.paid is reset after each one.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import com.alipay.android.app.pay.PayTask;
import com.arcsoft.hpay100.HPaySdkAPI;
import com.talvetra.gamesdk.SdkTestBase;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKMomo;
import com.unicom.dcLoader.Utils;
import com.upay.billing.sdk.Upay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.play.dserv.CheckTool;

import static com.talvetra.gamesdk.trade.MDKTradeTest.trade;
import static com.talvetra.gamesdk.trade.MDKTradeTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each pay method of the trade screen (p300 allows them all; the server's recommendation picks one): it signs
 * with its own endpoint, hands the order to its billing SDK's stand-in, and the answer reaches the game's
 * TradeIntentCallBack. Unpaid answers come as doFail 30211 (failed) or 0 (cancelled); a paid carrier answer
 * is doFail 30210 ("paying": the server confirms it later).
 */
public class PayChannelsTest extends SdkTestBase {

	/**
	 * SIM operator codes for MDKTradeTest.open; methods that need no SIM pass null instead.
	 */
	private static final String CHINA_MOBILE = "46000", UNICOM = "46001", TELECOM = "46003";

	/**
	 * JUnit builds a new instance for each test, so every test has a fresh Trades and screen.
	 */
	private final MDKTradeTest.Trades trades = new MDKTradeTest.Trades();
	private MDKTradeActivity screen;

	@Before
	public void payer() {
		MDKTradeTest.grantPhone();
		loginAs("100001");
	}

	@After
	public void unpaid() {
		// PayTask.paid is static; without this reset, the paid answer that one test sets would
		// reach every later test.
		PayTask.paid = false;
	}

	/** Opens the trade screen with the method the server recommends and taps it; the method. */
	private PayMethod payWith(String method, String simOperator) throws Exception {
		// Edited under the store's lock and before the screen opens, so the screen loads the new
		// recommendation.
		synchronized (server.store()) {
			server.store().data().getJSONObject("products").getJSONObject("p300").put("recommend", method);
		}
		screen = MDKTradeTest.tradeScreen(activity, "p300", trades, simOperator);
		// Read before the tap so the caller can cast it to the concrete class; a different
		// recommendation fails the cast with ClassCastException.
		PayMethod payment = screen.provider.getRecommendedPayment();
		view(screen, "mdk_trade_recommand_pay").performClick();
		return payment;
	}

	/** The server holds the order under the method's own channel. */
	private static void assertSigned(String channel, TradeInfo order) {
		// tradeNumber stays null until signing returns, so the lookup must wait for it.
		SdkTestBase.await(() -> order.tradeNumber != null);
		JSONObject t = trade(order.tradeNumber);
		assertEquals(channel, t.optString("channel"));
		assertEquals("ext-p300", t.optString("app_trade_no"));
	}

	/** Runs the SDK activity the method started for a result and hands its result back (backOut: none, as when the user backs out). */
	private static void answerSdkActivity(Activity screen, boolean backOut) throws Exception {
		ShadowActivity.IntentForResult started;
		// Each pass removes one intent; the loop ends at the first one with a real request code,
		// which is the one the SDK activity answers.
		do { // startActivity calls are listed too, with request code -1
			await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
			started = shadowOf(screen).getNextStartedActivityForResult();
		} while (started.requestCode < 0);
		Class<? extends Activity> sdk = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Only create runs on the SDK activity; the result it has set by then is passed back,
		// unless backOut sends RESULT_CANCELED with no data.
		Activity answer = Robolectric.buildActivity(sdk, started.intent).create().get();
		// receiveResult matches the intent to its request code and calls the screen's
		// onActivityResult with it.
		shadowOf(screen).receiveResult(started.intent, backOut ? Activity.RESULT_CANCELED : shadowOf(answer).getResultCode(),
				backOut ? null : shadowOf(answer).getResultIntent());
	}

	@Test
	public void alipayUnpaid() throws Exception {
		AlipayPay alipay = (AlipayPay) payWith("alipay", null);
		assertEquals(30211, trades.await().code);
		assertSigned("alipay", alipay.payInfo);
		// The sign URL carries the trade number the server gave this order.
		assertTrue(alipay.payInfo.signUrl.contains(alipay.payInfo.tradeNumber));
	}

	@Test
	public void alipayPaidIsReportedAsPaying() throws Exception {
		PayTask.paid = true;
		AlipayPay alipay = (AlipayPay) payWith("alipay", null);
		// A paid answer still arrives as doFail, with code 30210 and the order's numbers in the
		// data.
		assertEquals(30210, trades.await().code);
		assertEquals(alipay.payInfo.tradeNumber, trades.data.getStringExtra("trade_number"));
		assertEquals("ext-p300", trades.data.getStringExtra("trade_extendnumber"));
	}

	@Test
	public void unionPayUnpaid() throws Exception {
		UPPay upp = (UPPay) payWith("unionpay", null);
		answerSdkActivity(screen, false);
		assertEquals(30211, trades.await().code);
		assertSigned("unionpay", upp.payInfo);
		// reserved and payToken come from the unionpay signing answer.
		assertEquals("898110000000001", upp.payInfo.reserved);
		assertTrue(upp.payInfo.payToken.length() > 0);
	}

	@Test
	public void mmPayUnpaid() throws Exception {
		MMPay mm = (MMPay) payWith("mmpay", CHINA_MOBILE);
		assertEquals(30211, trades.await().code);
		assertSigned("mmpay", mm.mPayInfo);
		// payCode, appId, appKey and orderCount are read from the mmpay signing answer for p300.
		assertEquals("30000900010003", mm.mPayInfo.payCode);
		assertEquals("300009000001", mm.mPayInfo.appId);
		assertEquals("A11A8242A972E442", mm.mPayInfo.appKey);
		assertEquals(1, mm.mPayInfo.orderCount);
	}

	@Test
	public void gameBaseUnpaid() throws Exception {
		MMBasePay base = (MMBasePay) payWith("gamebase", CHINA_MOBILE);
		// An unpaid answer comes as a cancel here, so the code is 0, not 30211.
		assertEquals(0, trades.await().code);
		assertSigned("gamebase", base.payInfo);
		assertEquals("30000900010003", base.payInfo.payCode);
	}

	@Test
	public void unipayUnpaid() throws Exception {
		assertTrue(Utils.getInstances().isInit()); // GameSdkApplication's init
		UnipayPayment uni = (UnipayPayment) payWith("unipay", UNICOM);
		assertEquals(0, trades.await().code);
		assertSigned("unipay", uni.tradeInfo);
		assertEquals("30000900010003", uni.tradeInfo.payCode);
	}

	@Test
	public void telecomStoreUnpaid() throws Exception {
		TypayPayMethod ct = (TypayPayMethod) payWith("ct_sms", TELECOM);
		// This method finishes in an SDK activity, whose result must be handed back before any
		// answer can come.
		answerSdkActivity(screen, false);
		assertEquals(30211, trades.await().code);
		assertSigned("ct_sms", ct.tradeInfo);
		assertEquals("30000900010003", ct.tradeInfo.cpCode);
	}

	@Test
	public void telecomStoreBackedOutFails() throws Exception {
		payWith("ct_sms", TELECOM);
		answerSdkActivity(screen, true);
		// Backing out counts as a failure, 30211, not as a cancel.
		assertEquals(30211, trades.await().code);
		// the quick screen: the failure offers another way (redirect switch 2); cancelling it fails the trade
		MDKTradeTest.Trades quick = new MDKTradeTest.Trades();
		// Clearing the queue drops intents left from the first trade, so the peek below sees only
		// the quick screen.
		shadowOf(activity).clearNextStartedActivities();
		MDKTrade.getInstance().gotoPay("p300", "q-ct", MDKTradeType.QUICKTRADE, quick, activity);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		MDKTradeQuickActivity quickScreen = MDKTradeTest.open(activity, MDKTradeQuickActivity.class, TELECOM);
		answerSdkActivity(quickScreen, true);
		int cancel = MResource.getIdByName(quickScreen, "id", "tv_cancel");
		// The retry dialog appears after the result is handled, so the test waits until the latest
		// dialog holds the cancel view.
		await(() -> ShadowDialog.getLatestDialog().findViewById(cancel) != null);
		ShadowDialog.getLatestDialog().findViewById(cancel).performClick();
		assertEquals(30211, quick.await().code);
	}

	@Test
	public void egameUnpaid() throws Exception {
		EgamePayMethod egame = (EgamePayMethod) payWith("igame", TELECOM);
		assertEquals(0, trades.await().code);
		assertSigned("igame", egame.tradeInfo);
		assertEquals(18.0, egame.tradeInfo.fee, 0);
	}

	@Test
	public void yoyiPayUnpaid() throws Exception {
		YoyiPay yoyi = (YoyiPay) payWith("yoyipay", null);
		assertEquals(0, trades.await().code);
		assertSigned("yoyipay", yoyi.tradeInfo);
		assertEquals("30000900010003", yoyi.tradeInfo.orderNumber);
		// The callback URL points at the test server's notify path.
		assertEquals(server.baseUrl() + "/pay/yoyipay/notify", yoyi.tradeInfo.callbackUrl);
	}

	@Test
	public void upayUnpaidThenExitThirdPayReleasesTheSdks() throws Exception {
		// registerWithAppinfo started the carrier SDKs that are switched on
		assertTrue(GameInterface.initialized && EgamePay.initialized && CheckTool.initialized && HPaySdkAPI.initialized);
		payWith("upay", null);
		assertEquals(0, trades.await().code);
		Upay upay = Upay.getInstance("A11A8242A972E442"); // initialised with the signed app key
		assertTrue(upay.initialized);
		// exitThirdPay must leave Upay, HPaySdkAPI and GameInterface no longer initialised.
		MDKMomo.defaultMDKMomo().exitThirdPay();
		assertFalse(upay.initialized || HPaySdkAPI.initialized || GameInterface.initialized);
	}

	/** Pays with sms_aidongman (on a device with an SMS subscription) and presses OK on its confirmation. */
	private View confirmAidongman() throws Exception {
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1); // SmsManager.divideMessage asks for it
		payWith("sms_aidongman", null);
		int ok = MResource.getIdByName(screen, "id", "aidongman_pay_btn_ok");
		// The confirmation shows later, so the test waits until the latest dialog is showing and
		// holds the OK button.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(ok) != null);
		View button = ShadowDialog.getLatestDialog().findViewById(ok);
		// The button is returned so a test can press OK a second time.
		button.performClick();
		return button;
	}

	@Test
	public void aidongmanSmsNotDelivered() throws Exception {
		confirmAidongman();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658099", sms.getDestinationAddress());
		// The text is payCode|tradeNo, so the part after the first '|' is the trade number, e.g.
		// "A|T7" gives "T7"; the next assert rebuilds the whole text from it.
		String tradeNo = sms.getText().substring(sms.getText().indexOf('|') + 1);
		assertEquals("30000900010003|" + tradeNo, sms.getText());
		assertEquals("sms_aidongman", trade(tradeNo).optString("channel"));
		sms.getDeliveryIntent().send(); // the delivery report, without RESULT_OK
		assertEquals(30211, trades.await().code);
	}

	@Test
	public void aidongmanSentButNeverDeliveredTimesOut() throws Exception {
		confirmAidongman();
		// The sent report carries RESULT_OK and idle runs its receiver, so only the missing
		// delivery report can end the trade.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		// This is a real sleep rather than idleFor, so the test lasts at least 15 s.
		Thread.sleep(15000); // no delivery report within the 15 s timeout
		assertEquals(30211, trades.await().code);
	}

	@Test
	public void aidongmanConfirmedAgainKeepsOneReceiver() throws Exception {
		View ok = confirmAidongman();
		ShadowDialog.getLatestDialog().onBackPressed(); // closes the progress dialog
		// Pressing OK again runs the send, and the registration of its receiver, a second time.
		ok.performClick();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDeliveryIntent().send();
		assertEquals(30211, trades.await().code);
		AidongmanPay.unRegisterSMSReceiver(); // what the screen's onDestroy does
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// startsWith also matches nested classes such as AidongmanPay$1, so no receiver class
			// of AidongmanPay's may remain after unRegisterSMSReceiver.
			assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(AidongmanPay.class.getName()));
		}
	}
}
