/*
 * Thin wrappers over private SharedPreferences. Each read returns the stored value or the given
 * default. Each write uses commit, so the value is on disk when the call returns.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The *OfFile methods use the preferences file named last; the others use DEFAULT_FILE.
 */
public class SharedPreferencesUtil {

	private static final String DEFAULT_FILE = "mdk_sharePreference";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Clears the default file only.
	 */
	public static void clearAll(Context context) {
		// Values in files named through the *OfFile methods are kept.
		prefs(context, DEFAULT_FILE).edit().clear().commit();
	}

	/**
	 * Same lookup as the default-file getters, but against the named file; a missing key returns
	 * defValue.
	 */
	public static boolean getBooleanValueOfFile(Context context, String key, boolean defValue, String file) {
		return prefs(context, file).getBoolean(key, defValue);
	}

	public static long getLongValueOfFile(Context context, String key, long defValue, String file) {
		return prefs(context, file).getLong(key, defValue);
	}

	public static String getStringValueOfFile(Context context, String key, String defValue, String file) {
		return prefs(context, file).getString(key, defValue);
	}

	public static void saveValueTOFile(Context context, String key, String value, String file) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static void saveValueTOFile(Context context, String key, boolean value, String file) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static void saveValueTOFile(Context context, String key, long value, String file) {
		prefs(context, file).edit().putLong(key, value).commit();
	}

	/**
	 * A key has to be read with the type it was saved with; reading a key saved as a String with
	 * getInt throws ClassCastException.
	 */
	public static int getIntValue(Context context, String key, int defValue) {
		return prefs(context, DEFAULT_FILE).getInt(key, defValue);
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return prefs(context, DEFAULT_FILE).getString(key, defValue);
	}

	public static void saveValue(Context context, String key, String value) {
		prefs(context, DEFAULT_FILE).edit().putString(key, value).commit();
	}

	public static void saveValue(Context context, String key, int value) {
		prefs(context, DEFAULT_FILE).edit().putInt(key, value).commit();
	}
}
