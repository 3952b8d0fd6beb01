/*
 * Writes a message both to the Android info log and to standard output under one tag.
 */
package com.evnenix.popcentersdk.util;

import android.util.Log;

public class XPUtils {

	private static final String TAG = "XPUtils";

	/** Logs msg, and prints it to the console as well. */
	public static void xpPrint(String msg) {
		Log.i(TAG, msg);
		System.out.println(TAG + ": " + msg);
	}
}
