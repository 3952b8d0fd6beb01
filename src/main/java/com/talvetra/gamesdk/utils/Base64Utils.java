/*
 * Byte-array Base64 helpers with NO_WRAP; unlike Base64Coder, decode throws
 * IllegalArgumentException on malformed input.
 */
package com.talvetra.gamesdk.utils;

import android.util.Base64;

public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
