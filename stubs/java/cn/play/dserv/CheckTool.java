// Stand-in for the Egame SDK's CheckTool: not rebuilt; init only records that it ran.
package cn.play.dserv;

import android.content.Context;

public class CheckTool {

	/** Set once init has run. */
	public static boolean initialized;

	public static void init(Context context) {
		initialized = true;
	}
}
