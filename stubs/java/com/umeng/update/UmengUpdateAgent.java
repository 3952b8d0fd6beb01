// Stand-in for the Umeng update SDK's UmengUpdateAgent: not rebuilt; it shows and downloads
// nothing, only records the calls.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** The response last passed to showUpdateDialog, or null. */
	public static UpdateResponse shownUpdate;
	/** forceUpdate calls seen. */
	public static int forceUpdates;

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		shownUpdate = response;
	}

	public static void forceUpdate(Context context) {
		forceUpdates++;
	}
}
