// Stand-in for the Baidu location SDK's LocationClient, a device: while started it reports the fix
// that a test or run set with setLocation to its listeners (on start, then every scan span of at
// least 1000 ms on the main looper); with no fix set it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private static volatile BDLocation fix;

	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = fix;
			if (location != null) {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/** Sets the device's current fix; radius is the accuracy in metres. */
	public static void setLocation(double latitude, double longitude, float radius) {
		fix = new BDLocation(latitude, longitude, radius);
	}

	/** Removes the fix, so clients report nothing. */
	public static void clearLocation() {
		fix = null;
	}

	/**
	 * The context is unused here, unlike the Baidu SDK's client, which locates through the
	 * device's services.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		report.run();
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
