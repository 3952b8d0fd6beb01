// Stand-in for the n0base charge SDK's N0Base: a billing service, not rebuilt; runCharge has no
// result channel, so it charges nothing and only records the charge info.
package com.n0stop.n0base;

import android.content.Context;

public class N0Base {

	/** The charge info last passed to runCharge, or null. */
	public static String lastChargeInfo;

	public static void runCharge(Context context, String chargeInfo) {
		lastChargeInfo = chargeInfo;
	}
}
