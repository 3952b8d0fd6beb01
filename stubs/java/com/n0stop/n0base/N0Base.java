// Stand-in for the n0base charge SDK's N0Base: a billing service, not rebuilt; runCharge has no
// result channel, so it charges nothing (unpaid), records the charge info and logs that it was not paid.
package com.n0stop.n0base;

import android.content.Context;
import android.util.Log;

public class N0Base {

	/** The charge info last passed to runCharge, or null. */
	public static String lastChargeInfo;

	public static void runCharge(Context context, String chargeInfo) {
		lastChargeInfo = chargeInfo;
		Log.i("N0Base", "runCharge " + chargeInfo + ": unpaid");
	}
}
