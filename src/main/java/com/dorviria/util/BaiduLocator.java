/*
 * Turns Baidu's callback-driven LocationClient into a blocking call for worker threads. locate
 * starts the client on the main looper through uiHandler. It then waits on a lock condition until
 * onReceiveLocation stores a usable fix, cancel is called, or the timeout runs out. Finally it
 * stops the client and returns the fix or null. The lock guards resultLocation and the locating
 * and cancel flags, which the waiting thread and the callbacks share.
 */
package com.dorviria.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talvetra.gamesdk.bean.MDKLocation;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 百度定位器，本地程序调用，用于百度定位
 */
public class BaiduLocator implements BDLocationListener {

	public LocationClient locationClient = null;
	public static final int TIMOUT = 10000;
	// 最终定位结果
	private MDKLocation resultLocation = null;
	
	/**
	 * Wait limit in milliseconds for each locate call, starting at TIMOUT.
	 */
	private int timeout = TIMOUT;

	private Lock lock = null;
	private Condition condition = null;

	private boolean locating = false;

	private boolean cancel = false;

	private Handler uiHandler = null;

	private Context context = null;

	public BaiduLocator(Context context) {
		this.context = context;
		uiHandler = new Handler(context.getMainLooper());
		lock = new ReentrantLock();
		condition = lock.newCondition();
	}

	/**
	 * 设置的定位超时,单位ms(毫秒)
	 * 
	 * @param time
	 *            时长，单位ms，时间>0
	 */
	public void setTimeout(int time) {
		if (time <= 0)
			throw new IllegalArgumentException("time <= 0");
		this.timeout = time;
	}

	/**
	 * 取消当前定位
	 */
	public void cancel() {
		// Only an ongoing locate can be cancelled. The signal wakes the waiting loop, which then
		// sees cancel set and exits.
		if (!locating)
			throw new IllegalStateException("定位未开始");
		lock.lock();
		condition.signal();
		cancel  = true;
		locating = false;
		lock.unlock();
	}

	/**
	 * 当前定位器是否正在定位
	 */
	public boolean isLocating() {
		return locating;
	}

	/**
	 * 定位并堵塞，返回定位结果或者超时结果。
	 * 
	 * @return 定位结果，或者null（包括被取消和超时）
	 */
	public MDKLocation locate() {
		if (Looper.myLooper() == context.getMainLooper())
			throw new IllegalThreadStateException("不能在主线程调用定位");
		// Cleared first so a fix from an earlier call is not returned when this call times out or
		// is cancelled.
		resultLocation = null;
		// 在主线程中启动百度定位
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					locationClient = new LocationClient(context);
					locationClient.registerLocationListener(BaiduLocator.this);
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);
					option.setCoorType("gcj02");
					option.setPriority(2);
					option.setScanSpan(3000);
					option.disableCache(true);
					locationClient.setLocOption(option);
					locationClient.start();
				} catch (Exception e) {
				}
			}
		});
		// 下面是等待定位结果
		lock.lock();
		locating = true;
		cancel = false;
		// Example: the default 10000 ms becomes 10,000,000,000 ns. awaitNanos returns the time
		// still left, so after a spurious wakeup the loop waits only for the remainder. An
		// interrupt is swallowed and waiting goes on.
		long left = TimeUnit.MILLISECONDS.toNanos(timeout);
		while (locating && !cancel && left > 0) {
			try {
				left = condition.awaitNanos(left);
			} catch (InterruptedException e) {
			}
		}
		locationClient.unRegisterLocationListener(this);
		locationClient.stop();
		locating = false;
		lock.unlock();
		return resultLocation;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return ;
		}
		lock.lock();

		// A fix that fails the range check is ignored while the client keeps scanning every 3000
		// ms, so a later fix can still end the wait.
		if (isLocationAvailable(location.getLatitude(), location.getLongitude())) {
			resultLocation = new MDKLocation(location.getLatitude(), 
					location.getLongitude(), location.getRadius());
			Log.i("Momo", "resultLocation=" + resultLocation);
			resultLocation.setCorrected(true);
			condition.signal();
			locating = false;
		}

		lock.unlock();
	}


	public static boolean isLocationAvailable(double latitude, double longitude) {
		// Exactly (0, 0) counts as no fix. For example, (91.0, 10.0) fails the latitude range,
		// while (30.0, 120.5) passes.
		if (latitude == 0 && longitude == 0) {
			return false;
		}

		if (latitude < -90.0 || latitude > 90.0) {
			return false;
		}

		if (longitude < -180.0 || longitude > 180.0) {
			return false;
		}

		return true;
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}
}
