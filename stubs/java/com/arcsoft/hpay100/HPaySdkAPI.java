// Stand-in for the HPay (Yoyi) billing SDK's HPaySdkAPI: a billing service, not rebuilt; every
// pay answers unpaid (status 3, cancel) unless a test sets paid, then status 1.
package com.arcsoft.hpay100;

import android.app.Activity;
import android.content.Context;

public class HPaySdkAPI {

	/** Set only by a test's own call: the next pay answers success. */
	public static boolean paid;

	/** True between initHPaySdk and unInitHPaySdk. */
	public static boolean initialized;
	private static boolean logDebug;

	private static final int STATUS_SUCCESS = 1;
	private static final int STATUS_CANCEL = 3;

	public static void setLogDebug(boolean debug) {
		logDebug = debug;
	}

	public static void initHPaySdk(Context context) {
		initialized = true;
	}

	public static void unInitHPaySdk(Context context) {
		initialized = false;
	}

	public static void startHPaySdk(Activity activity, int feeType, String tradeNumber, String orderNumber,
			int priceCents, String productName, String callbackUrl, int orientation, HPaySdkCallback callback) {
		if (paid) {
			callback.payResult(new HPaySdkResult(STATUS_SUCCESS, null, false));
		} else {
			callback.payResult(new HPaySdkResult(STATUS_CANCEL, "cancelled", false));
		}
	}
}
