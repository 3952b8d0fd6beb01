// Stand-in for the Alipay SDK's PayTask: a billing service, not rebuilt; it answers unpaid
// (resultStatus 6001, user cancel) unless a test sets paid, then 9000.
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;

public class PayTask {

	/** Set only by a test's own call: the next pay answers success. */
	public static boolean paid;

	public interface OnPayListener {
		void onPaySuccess(Context context, String resultStatus, String memo, String result);

		void onPayFailed(Context context, String resultStatus, String memo, String result);
	}

	private final Activity activity;
	private final OnPayListener listener;

	public PayTask(Activity activity, OnPayListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void pay(String orderInfo) {
		if (listener == null) {
			return;
		}
		if (paid) {
			listener.onPaySuccess(activity, "9000", "", orderInfo);
		} else {
			listener.onPayFailed(activity, "6001", "cancelled", "");
		}
	}
}
