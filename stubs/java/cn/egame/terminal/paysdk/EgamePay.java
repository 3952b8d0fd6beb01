// Stand-in for the Egame (China Telecom) pay SDK's EgamePay: a billing service, not rebuilt; every
// pay answers unpaid (payCancel) unless a test sets paid, then paySuccess.
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

public class EgamePay {

	/** Set only by a test's own call: the next pay answers success. */
	public static boolean paid;

	/** Set once init has run. */
	public static boolean initialized;

	public static void init(Activity activity) {
		initialized = true;
	}

	/**
	 * Answers at once without showing a pay screen, unlike the real SDK.
	 */
	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payCancel(params);
		}
	}
}
