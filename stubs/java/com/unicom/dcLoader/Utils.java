// Stand-in for the Unicom (Wo store) billing SDK's Utils: a billing service, not rebuilt; every
// online pay answers unpaid (flag 3, cancel) unless a test sets paid, then flag 1.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {

	/** Set only by a test's own call: the next pay answers success. */
	public static boolean paid;

	private static final int FLAG_SUCCESS = 1;
	private static final int FLAG_CANCEL = 3;

	private static Utils instance;

	private boolean init;

	public interface UnipayPayResultListener {
		void PayResult(String payCode, int flag, int flag2, String error);
	}

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		init = true;
	}

	public boolean isInit() {
		return init;
	}

	public void payOnline(Context context, String payCode, String vacCode, String orderId,
			UnipayPayResultListener listener) {
		if (paid) {
			listener.PayResult(payCode, FLAG_SUCCESS, 0, "");
		} else {
			listener.PayResult(payCode, FLAG_CANCEL, 0, "cancelled");
		}
	}
}
