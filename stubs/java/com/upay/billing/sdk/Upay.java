// Stand-in for the Upay billing SDK's Upay: a billing service, not rebuilt; init answers 200 and
// every pay answers unpaid (code 110, cancel) unless a test sets paid, then 200.
package com.upay.billing.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Upay {

	/** Set only by a test's own call: the next pay answers success. */
	public static boolean paid;

	private static final int CODE_OK = 200;
	private static final int CODE_CANCEL = 110;

	private static final Map<String, Upay> instances = new HashMap<String, Upay>();

	/** True after initInstance, false after exit. */
	public boolean initialized;

	public static synchronized Upay initInstance(Context context, String appKey, String appSecret,
			UpayInitCallback callback) {
		Upay upay = getInstance(appKey);
		upay.initialized = true;
		callback.onInitResult(CODE_OK, "");
		return upay;
	}

	public static synchronized Upay getInstance(String appKey) {
		Upay upay = instances.get(appKey);
		if (upay == null) {
			upay = new Upay();
			instances.put(appKey, upay);
		}
		return upay;
	}

	public void pay(String paycode, String tradeId, UpayCallback callback) {
		if (paid) {
			callback.onPaymentResult(paycode, tradeId, CODE_OK, "", "");
		} else {
			callback.onPaymentResult(paycode, tradeId, CODE_CANCEL, "cancelled", "");
		}
	}

	public void exit() {
		initialized = false;
	}
}
