// Stand-in for the Egame SDK's EgameAgent analytics: not rebuilt; it only records the calls.
package cn.egame.terminal.sdk.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EgameAgent {

	/** Event names reported, oldest first. */
	public static final List<String> events = new ArrayList<String>();
	/** Resume and pause calls seen. */
	public static int resumes;
	public static int pauses;

	public static void onEvent(Context context, String event) {
		events.add(event);
	}

	public static void onEvent(Context context, String event, Map<String, String> params) {
		events.add(event + params);
	}

	public static void onResume(Context context) {
		resumes++;
	}

	public static void onPause(Context context) {
		pauses++;
	}
}
