// Stand-in for the UnionPay SDK's PayActivity: a billing service, not rebuilt; it finishes at
// once with pay_result "cancel" (RESULT_CANCELED) unless a test sets paid, then "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	/** Set only by a test's own call: the next pay answers success. */
	public static boolean paid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", paid ? "success" : "cancel");
		setResult(paid ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
