/*
 * Prints at most two decimals and drops trailing zeros, using DecimalFormat's default half-even
 * rounding. The decimal separator follows the default locale.
 */
package com.talvetra.gamesdk.trade;

import java.text.DecimalFormat;

/**
 * Distance text without the unit: 2.5 gives "2.5", 3.0 gives "3", 0.123 gives "0.12".
 */
class DistanceFormatter {

	public static String format(double km) {
		return new DecimalFormat("0.##").format(km);
	}
}
