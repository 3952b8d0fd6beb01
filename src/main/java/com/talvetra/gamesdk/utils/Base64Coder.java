/*
 * Converts between bytes and single-line Base64 text with Android's Base64; NO_WRAP means no line
 * breaks are written or expected.
 */
package com.talvetra.gamesdk.utils;

import android.util.Base64;

public class Base64Coder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Null for text that is not Base64, which Utils.L1Decrypt checks for.
	 */
	public static byte[] decode(String data) {
		try {
			return Base64.decode(data, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			// Android's decoder throws IllegalArgumentException on bad characters or padding;
			// returning null lets callers test instead of catch.
			return null;
		}
	}
}
