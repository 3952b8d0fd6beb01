// Stand-in for the UnionPay SDK's UPPayAssistEx: a billing service, not rebuilt; it starts the
// given pay activity for a result, and the stand-in PayActivity answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** Request code of the pay activity; the host reads any code but 112/122 as UnionPay. */
	private static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String orderInfo, String mode) {
		// Unlike UnionPay's SDK, this passes no order info or mode on.
		Intent intent = new Intent(activity, payActivity);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
