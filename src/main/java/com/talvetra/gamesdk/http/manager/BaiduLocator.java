/*
 * Gets one position fix from the Baidu location SDK and hands it to a waiting worker thread.
 * locate() posts the client's creation and start to the main looper, then waits on a lock
 * condition. It wakes when onReceiveLocation, called back by the SDK, stores a valid coordinate
 * and signals, or when timeoutMillis runs out. It then drops any still-queued start, stops the
 * client and returns the stored fix, which is null if no valid one arrived.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.log.Log4Android;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class BaiduLocator implements BDLocationListener {

	public LocationClient client = null;
	private MDKLocation resultLocation = null;
	/**
	 * Upper bound of the wait in locate(); the 10000 ms are turned into nanoseconds for
	 * awaitNanos.
	 */
	private int timeoutMillis = 10000;
	private Lock lock = null;
	private Condition condition = null;
	private boolean waiting = false;
	private boolean locationReceived = false;
	private Handler mainHandler = null;
	private Context context = null;
	private Log4Android log = new Log4Android(this);

	public BaiduLocator(Context context) {
		this.context = context;
		mainHandler = new Handler(context.getMainLooper());
		lock = new ReentrantLock();
		condition = lock.newCondition();
	}

	public MDKLocation locate() {
		// On the main thread the wait below would block the looper that has to run the posted
		// start, so no fix could end the wait early; the call is refused instead.
		if (Looper.myLooper() == this.context.getMainLooper())
			throw new IllegalThreadStateException("不能在主线程调用定位");

		// 定位客户端需在主线程创建并启动
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					client = new LocationClient(context);
					client.registerLocationListener(BaiduLocator.this);
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);
					option.setCoorType("gcj02");
					option.setPriority(2);
					option.setScanSpan(3000);
					option.disableCache(true);

					client.setLocOption(option);
					client.start();
					log.d("百度定位开始");
				} catch (Exception e) {
					log.e(e);
				}

			}
		});

		// 等待定位结果，最多等待 timeoutMillis 毫秒
		lock.lock();
		waiting = true;
		locationReceived = false;
		long time = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
		// awaitNanos returns the time still left, so the loop ends on a signal, on a stored fix or
		// when the budget reaches zero; an interrupt is swallowed and the wait resumes.
		while (waiting && !locationReceived && time > 0) {
			try {
				time = condition.awaitNanos(time);
			} catch (InterruptedException e) {
			}
		}

		// A start still queued behind a busy main looper is dropped, so no client starts later.
		mainHandler.removeCallbacksAndMessages(null);
		if (client != null) {
			client.unRegisterLocationListener(this);
			client.stop();
		}
		waiting = false;
		lock.unlock();
		log.w(resultLocation + "  resultLocation=====");
		return resultLocation;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			log.d("百度定义失败");
			return;
		}
		lock.lock();
		// Fixes with invalid coordinates are dropped without a signal, so the waiter goes on
		// waiting for a valid fix or its timeout.
		if (isValidCoordinate(location.getLatitude(), location.getLongitude())) {
			resultLocation = new MDKLocation(location.getLatitude(),
					location.getLongitude(), location.getRadius());
			resultLocation.setCorrected(true);
			condition.signal();
			waiting = false;
			log.d("百度定位结果resultLocation=" + resultLocation);
		}
		lock.unlock();
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	/**
	 * 判断经纬度是否有效
	 *
	 * @param latitude
	 * @param longitude
	 * @return 不同时为0且在取值范围内时为true
	 */
	public static boolean isValidCoordinate(final double latitude, final double longitude) {
		// (0, 0) counts as no fix; e.g. (0, 10) passes, while (91, 10) fails the latitude range.
		if (latitude == 0 && longitude == 0) {
			return false;
		}
		if (latitude < -90 || latitude > 90) {
			return false;
		}
		if (longitude < -180 || longitude > 180) {
			return false;
		}
		return true;
	}

}
