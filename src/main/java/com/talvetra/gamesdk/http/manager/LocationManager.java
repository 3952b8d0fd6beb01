/*
 * Keeps the last known position and sends fixes to the server, either on demand or from a
 * repeating timer task. Locate() and the timer task each build a fresh BaiduLocator and block
 * until it returns, so Locate() must not be called on the main thread. The timer task stores each
 * fix with setLocation, posts it with updateLocation and records when it was taken.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.log.Log4Android;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 位置管理类
 */
public class LocationManager extends BaseAPI {

	private static Context appContext = null;

	private Timer timer = null;
	private TimerTask autoLocTask = null;
	private Date lastLocateTime = null;

	private int periodMinutes = 15; // default time interval is 15 minutes.
	private MDKLocation lastLocation = null;

	private boolean autoLocating = false;
	private Log4Android log = new Log4Android();

	/**
	 * 私有的构造方法
	 * 
	 * @param context
	 */
	private LocationManager(Context context) {
		appContext = context;
		// A daemon timer with one thread, so a slow locate() delays the next tick rather than
		// overlapping it.
		timer = new Timer(true);
	}
	
	
	private static class SingletonHolder {
		private static LocationManager instance = new LocationManager(appContext);
	}

	/**
	 * 获取默认的 LocationManager
	 * 
	 * @param context
	 *            Android Context
	 * @return 单例
	 */
	public static LocationManager defaultLocationManager(Context context) {
		// Set before SingletonHolder is touched, so the instance is built with this context; later
		// calls only replace the static context that Locate() and the timer task read.
		appContext = context;
		return SingletonHolder.instance;
	}

	/**
	 * 外部可设置location
	 * 
	 * @param location
	 */
	public void setLocation(MDKLocation location) {
		this.lastLocation = location;
	}

	/**
	 * 最后获取的位置信息
	 * 
	 * @return 位置信息
	 */
	public MDKLocation getLastLocation() {
		return this.lastLocation;
	}


	/**
	 * 使用百度的sdk定位，不能在主线程调用
	 * 
	 * @return 位置信息，失败时为null
	 */
	public MDKLocation Locate() {
		BaiduLocator locator = new BaiduLocator(appContext.getApplicationContext());
		return locator.locate();
	}

	/**
	 * 设置轮询位置信息的间隔分钟
	 * 
	 * @param minutes
	 *            分钟间隔
	 */
	public void setLocPeriodMinutes(int minutes) {
		if (!autoLocating)
			this.periodMinutes = minutes;
	}

	/**
	 * 开始定时自动查询位置
	 */
	public void startAutoLoc() {
		autoLocating = true;
		// Cancelling the old task first keeps at most one auto-locate task on the shared timer.
		if (autoLocTask != null)
			autoLocTask.cancel();
		autoLocTask = new TimerTask() {
			@Override
			public void run() {
				log.i("start auto loc task ...");
				// lastLocateTime is set only after a successful fix, to the time this tick
				// started, so a failed fix is tried again on the next tick.
				if (lastLocateTime == null
						|| System.currentTimeMillis()
								- lastLocateTime.getTime() >= periodMinutes
								* 60 * 1000) {
					BaiduLocator locator = new BaiduLocator(appContext.getApplicationContext());
					MDKLocation location = locator.locate();
					if (location != null) {
						log.i("location latitude = " + location.getLatitude()
								+ ", location longitude = "
								+ location.getLongitude());
						location.setCorrected(true);
						try {
							setLocation(location);
							// A failed upload is only printed; the fix still counts, since
							// setLocation has already run and lastLocateTime is set below.
							updateLocation(location);
						} catch (MDKException e) {
							e.printStackTrace();
						}
						lastLocateTime = new Date(scheduledExecutionTime());
					}else
						log.i("定位失败...");
				}
			}
		};
		// Delay and period are periodMinutes in ms, e.g. 15 gives 900000. Zero gives a period that
		// Timer.schedule rejects with IllegalArgumentException, and 35792 minutes or more
		// overflows the int product.
		timer.schedule(autoLocTask, periodMinutes * 60 * 1000, periodMinutes * 60 * 1000);
	}

	/**
	 * 停止自动定位任务
	 */
	public void stopAutoLoc() {
		// The timer is kept, so startAutoLoc can schedule on it again; purge only drops cancelled
		// tasks from its queue.
		autoLocating = false;
		if (autoLocTask != null)
			autoLocTask.cancel();
		if (timer != null)
			timer.purge();
		log.i("stop auto loc task ...");
	}

	/**
	 * 同步更新位置信息到服务器
	 * 
	 * @param loc
	 *            地址信息
	 * @throws MDKException
	 *             异常
	 */
	public void updateLocation(MDKLocation loc) throws MDKException {
		final String URL = GAMEAPIURL + "/2/nearby/update";
		Map<String, String> args = new HashMap<String, String>();
		// Values go as decimal strings, e.g. latitude 39.9 becomes "39.9"; the server reply is not
		// read.
		args.put("lat", loc.getLatitude() + "");
		args.put("lng", loc.getLongitude() + "");
		args.put("acc", loc.getAccuracy() + "");
		doPostWithToken(URL, args);
	}

}
