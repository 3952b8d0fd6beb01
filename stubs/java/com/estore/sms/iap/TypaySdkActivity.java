// Stand-in for the China Telecom estore SMS billing SDK's TypaySdkActivity: a billing service, not
// rebuilt; it finishes at once with resultCode 1 (not paid, RESULT_CANCELED) unless a test sets
// paid, then resultCode 0 and the request id as orderSn.
package com.estore.sms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TypaySdkActivity extends Activity {

	/** Set only by a test's own call: the next pay answers success. */
	public static boolean paid;

	private static final int RESULT_CODE_PAID = 0;
	private static final int RESULT_CODE_CANCELLED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		if (paid) {
			data.putExtra("resultCode", RESULT_CODE_PAID);
			data.putExtra("orderSn", getIntent().getStringExtra("requestId"));
			setResult(RESULT_OK, data);
		} else {
			data.putExtra("resultCode", RESULT_CODE_CANCELLED);
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}
}
