/*
 * Shows toast text through one lazily created instance, with work queued to a main-looper handler
 * so postToast can be called from any thread. setAppContext must be called before that instance is
 * built, or the constructor throws. showTextFor reuses one Toast object, making a new one only
 * when asked, and cancels it first on versions below ICE_CREAM_SANDWICH.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class ToastShower
{
	private static ToastShower instance = null;
	protected Toast toast = null;
	static Context appContext = null;

	/**
	 * Code 1366 shows text for LENGTH_SHORT; code 1367 shows it for arg1 and then restores the
	 * toast's previous duration, so later calls are not affected.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The instance is made on the first message, on the main thread, by
			// CancelableToast.create.
			if (instance == null)
				instance = CancelableToast.create();
			if (msg.what == 1366){
				instance.showText((String) msg.obj);
			}else if (msg.what == 1367){
				int duration = instance.getDuration();
				instance.showTextFor((String) msg.obj, false, msg.arg1);
				instance.setDuration(duration);
			}
		}
	};

	protected ToastShower() {
		if (appContext == null) {
			throw new RuntimeException("Showner not been activated. You must call 'doEnable(Context c)' method before");
		}
		createToast();
	}

	void showText(String text) {
		showTextNew(text, false);
	}

	void showTextNew(String text, boolean isNew) {
		showTextFor(text, isNew, Toast.LENGTH_SHORT);
	}

	void showTextFor(String text, boolean isNew, int duration) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			toast.cancel();
		}
		if (isNew){
			createToast();
		}
		toast.setText(text);
		toast.setDuration(duration);
		toast.show();
	}

	int getDuration() {
		return toast.getDuration();
	}

	void setDuration(int duration) {
		toast.setDuration(duration);
	}

	protected void createToast() {
		// Starts with empty text; showTextFor sets the real text and duration before each show.
		toast = Toast.makeText(appContext, "", Toast.LENGTH_SHORT);
	}

	static void setAppContext(Context context) {
		appContext = context;
	}

	/**
	 * Queues code 1367, which the handler maps to showTextFor with arg1 as the duration. The message
	 * goes as its plain String, which the handler reads.
	 */
	static void postToast(CharSequence message, int duration) {
		Message msg = new Message();
		msg.what = 1367;
		msg.obj = message == null ? null : message.toString();
		msg.arg1 = duration;
		mainHandler.sendMessage(msg);
	}
}
