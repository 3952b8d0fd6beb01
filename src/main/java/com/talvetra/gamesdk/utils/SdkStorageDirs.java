/*
 * Holds the SDK's external-storage root path, computed once when the class loads.
 */
package com.talvetra.gamesdk.utils;

import android.os.Environment;

public class SdkStorageDirs {

	/**
	 * SDK root on external storage; FileUtils adds "/log" and "/cache".
	 */
	public static final String sdkHomeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gamesdk";
}
