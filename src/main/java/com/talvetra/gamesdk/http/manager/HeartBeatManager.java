/*
 * Sends a periodic heartbeat to the game server while the app is in the foreground, and lets the
 * server's reply pick which local log tables are uploaded or deleted. A single-thread scheduler
 * runs one task with a fixed delay. Each run posts the heartbeat, reads upload_type and del_type
 * from the reply's data object, then calls uploadLogs and deleteLogs. A screen receiver,
 * registered when the class loads, stops the heartbeat when the screen turns off and starts it
 * when the screen turns on.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.log.DBLog;
import com.talvetra.gamesdk.log.DBLogToJson;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳的处理类
 */
public class HeartBeatManager extends BaseAPI {

	private static Context appContext = null;
	static Log4Android log = new Log4Android(HeartBeatManager.class.getSimpleName());
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd dd:mm:ss");

	/**
	 * Used both as the first delay and as the gap between runs; setHeartBeatPeriodMinutes changes
	 * it only while no heartbeat is running.
	 */
	private int periodMinutes = 1; // 默认一分钟跳一次
	private boolean running = false;
	private ScheduledExecutorService scheduler = null;
	private Runnable heartBeatTask = null;

	private HeartBeatManager(Context context) {
		appContext = context;
		beatCount = 0;
	}
	
	/**
	 * The holder is loaded on the first defaultHeartBeatManager call, so the instance keeps
	 * whatever context SDKKit holds at that moment.
	 */
	private static class SingletonHolder {
		private static final HeartBeatManager instance = new HeartBeatManager(
				SDKKit.defaultkit().getContext());
	}

	/**
	 * 获取默认的 HeartBeatManager
	 * 
	 * @return 单例
	 */
	public static HeartBeatManager defaultHeartBeatManager() {
		return SingletonHolder.instance;
	}

	/**
	 * 设置心跳的间隔分钟
	 * 
	 * @param minutes
	 *            分钟间隔
	 */
	public void setHeartBeatPeriodMinutes(int minutes) {
		if (!running) {
			this.periodMinutes = minutes;
		}
	}

	/**
	 * 开始心跳
	 */
	public void startHeartBeat() {
		running = true;
		// Double-checked creation under the class lock; stopHeartBeat nulls the field, so the next
		// start builds a new scheduler, since a shut-down one takes no new tasks.
		if (scheduler == null) {
			synchronized (HeartBeatManager.class) {
				if (scheduler == null) {
					log.i("创建scheduler=====");
					scheduler = Executors.newScheduledThreadPool(1);
				}
			}
		}

		// The task is scheduled only when it is created, so calling startHeartBeat again while
		// running adds no second schedule.
		if (heartBeatTask == null) {
			log.i("创建 runner====");
			heartBeatTask = new Runnable() {
				@Override
				public void run() {
					try {
						// Only the constructor resets beatCount, so the beatCount == 2 log entry
						// is written at most once per instance, and only if the second run gets a
						// non-empty reply.
						beatCount ++;
						String data = requestHeartBeat();
						// An empty string means the app was in the background and nothing was
						// sent, so there is nothing to parse.
						if (!StringUtils.isEmpty(data)) {
							JSONObject json = new JSONObject(data);
							JSONObject dataJson = json.getJSONObject("data");

							String uploadType = dataJson.optString("upload_type"); // 需要上传的表
							String delType = dataJson.optString("del_type"); // 需要删除的表
							
							// 上传表
							uploadLogs(uploadType);
							// 删除表
							deleteLogs(delType);
							
							//如果是第2次发起心跳，记录日志
							if (beatCount == 2)
								DBManager.insertDBbugLog("table_bug", 3, "updateHeartBeat", "50111","heartBeat Success");
						}
					} catch (MDKException e) {
						// Shutting down from inside the task lets this run finish. The restart
						// builds a fresh scheduler and task, except for codes 30001, 30002, 30101
						// and 30007: after those the heartbeat stays stopped until the next
						// startHeartBeat, e.g. on screen-on.
						stopHeartBeat();// 停止调度
						int errorCode = e.getErrorCode();
						if (!(errorCode == 30001 || errorCode == 30002 || errorCode == 30101 || errorCode == 30007))
							defaultHeartBeatManager().startHeartBeat();
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// With the default of 1 minute both are 60 s: the first beat comes 60 s after the
			// start, and each later one 60 s after the previous run ends.
			int delay = periodMinutes * 60;
			int interval = periodMinutes * 60;
			scheduler.scheduleWithFixedDelay(heartBeatTask, delay, interval, TimeUnit.SECONDS);
		}

	}

	/**
	 * 停止心跳
	 */
	public void stopHeartBeat() {
		if (scheduler != null) {
			scheduler.shutdown();
			running = false;
			heartBeatTask = null;
			scheduler = null;
		}
	}
	
	private int beatCount = 0;

	/**
	 * 请求心跳地址，程序在后台时返回空串
	 * 
	 * @return 服务器返回结果
	 * @throws MDKException
	 */
	String requestHeartBeat() throws MDKException {
		final String URL = GAMEAPIURL + "/2/dc/heartbeat";
		String result = "";

		// Only a foreground app posts; the args map is empty, so the request carries only what
		// doPostWithToken adds.
		if (SDKKit.isAppOnForeground(appContext)) {
			Map<String, String> args = new HashMap<String, String>();
			log.i("程序在前台，提交统计时长的心跳，一分钟一次请求。。。。。");
			result = doPostWithToken(URL, args);
		} else {
			log.i("程序在后台，不进行提交数据======");
		}

		return result;

	}
	
	
	//*****心跳日志上传和删除******
	/**
	 * 上传log.
	 * @throws MDKException 
	 */
	String uploadLogs(String type) throws MDKException {
		String ret ="";

		// type is a binary string with one bit per table: e.g. "10101" gives 21, which selects bit
		// 4 (table_pageLoadFail), bit 2 (table_error) and bit 0 (table_bug). A string that is not
		// binary makes valueOf throw NumberFormatException, and neither this method nor the
		// heartbeat task catches it.
		int code = StringUtils.isEmpty(type) ? 0 : Integer.valueOf(type, 2); // 二进制转换为10进制
		if(code == 0)
			log.i("不上传=====");
		else{
			String url = GAMEAPIURL + "/2/dc/upload_client_log";
			Map<String, String> params = new HashMap<String, String>();
			params.put("redirecturl", MDKMomo.defaultMDKMomo().getRedirectUrl()); 
			
			JSONArray jsonArray = new JSONArray();
			
			// A list stays null when its table's bit is clear, and it is still passed to
			// dbLogToJson and updateLog below.
			List<DBLog> bugList = null;
			List<DBLog> warnList = null;
			List<DBLog> errList = null;
			List<DBLog> checkList = null;
			List<DBLog> fileloadFailList = null;
			
			//根据code进行上传判断
			if(((code >> 4) & 1) == 1){
				//上传code=16的内容
				log.i("上传fileloadfail");
				BugService bugService = new BugService("table_pageLoadFail");
				fileloadFailList = bugService.getLog(0, 20);
			}
			if(((code >> 3) & 1) == 1){
				//上传code=8的内容
				log.i("上传check");
				BugService bugService = new BugService("table_check");
				checkList = bugService.getLog(0, 20);
			}
			if(((code >> 2) & 1) == 1){
				//上传code=4的内容
				log.i("上传error");
				BugService bugService = new BugService("table_error");
				errList = bugService.getLog(0, 20);
			}
			if(((code >> 1) & 1) == 1){
				//上传code=2的内容
				log.i("上传warning");
				BugService bugService = new BugService("table_waring");
				warnList = bugService.getLog(0, 20);
			}
			if(((code >> 0) & 1) == 1){
				//上传code=1的内容
				log.i("上传bug");
				BugService bugService = new BugService("table_bug");
				bugList = bugService.getLog(0, 20);
			}
			
			try {
				DBLogToJson.dbLogToJson(jsonArray, bugList);
				DBLogToJson.dbLogToJson(jsonArray, warnList);
				DBLogToJson.dbLogToJson(jsonArray, errList);
				DBLogToJson.dbLogToJson(jsonArray, checkList);
				DBLogToJson.dbLogToJson(jsonArray, fileloadFailList);
			} catch (JSONException e) {
				log.i("发生异常");
				e.printStackTrace();
			}
			
			// No request is made when the selected tables yield no entries; ret then stays empty.
			if(jsonArray.length() <= 0){
				log.i("大小为0");
			}
			else{
				log.i("大小不为0");
				params.put("data", jsonArray.toString());
				log.i(jsonArray.toString());
				ret = doPostWithToken(url, params);
				
				//更改状态
				//判断是否发送成功
				JSONObject obj;
				try {
					obj = new JSONObject(ret);
					// Only an ec of 0 makes updateLog run on the sent lists. Any other ec leaves
					// the rows as they are, and a reply that is not JSON or lacks ec ends in the
					// caught JSONException.
					if(obj.getInt("ec") == 0){
						//上传成功
						
						BugService bugService = new BugService("table_bug");
						bugService.updateLog(bugList);
						
						BugService warningService = new BugService("table_waring");
						warningService.updateLog(warnList);
						
						BugService errorService = new BugService("table_error");
						errorService.updateLog(errList);
						
						BugService checkService = new BugService("table_check");
						checkService.updateLog(checkList);
						
						BugService pageLoadFailService = new BugService("table_pageLoadFail");
						pageLoadFailService.updateLog(fileloadFailList);
					}
					//else 不进行处理
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * 删除log
	 */
	void deleteLogs(String type){
		// Uses the same bit layout as uploadLogs, e.g. "11" gives 3 and deletes from table_waring
		// and table_bug.
		int code = StringUtils.isEmpty(type) ? 0 : Integer.valueOf(type, 2); // 二进制转换为10进制
		
		//根据code进行删除判断
		if(((code >> 4) & 1) == 1){
			//删除code=16的内容
			deleteLogTable("table_pageLoadFail");
		}
		if(((code >> 3) & 1) == 1){
			//删除code=8的内容
			deleteLogTable("table_check");
		}
		if(((code >> 2) & 1) == 1){
			//删除code=4的内容
			deleteLogTable("table_error");
		}
		if(((code >> 1) & 1) == 1){
			//删除code=2的内容
			deleteLogTable("table_waring");
		}
		if(((code >> 0) & 1) == 1){
			//删除code=1的内容
			deleteLogTable("table_bug");
		}
	}
	/**
	 * 根据name删除表中状态为1的log
	 */
	private void deleteLogTable(String name){
		log.i("name=" + name);
		BugService bugService = new BugService(name);
		List<DBLog> deleteList = bugService.getLogAll(1);
		bugService.deleteLog(deleteList);
	}
	
	//监听screen开关，来对心跳进行处理
	private static boolean receiverRegistered = false;
	/*
	 * 注册screen广播监听
	 */
	private static void registerScreenReceiver() {
	    Context context = SDKKit.defaultkit().getContext();
		// Without a context nothing is registered and receiverRegistered stays false; the static
		// block runs only once, so registration is not tried again.
		if(context == null || screenReceiver == null)
			return;
		
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
	    context.registerReceiver(screenReceiver, intentFilter);
	    receiverRegistered = true;
	}
	
	private static final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Screen-on starts the heartbeat even if it was never started before, and the new
	        // scheduler sends its first beat a full period later.
	        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
	        	log.i("锁屏=======");
	        	//暂停心跳服务
	        	defaultHeartBeatManager().stopHeartBeat();
	        }

	        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	        	log.i("打开锁屏=======");
	        	defaultHeartBeatManager().startHeartBeat();
	        }
	    }
	};
	static{
		// Runs when the class is initialized. It must stay below the screenReceiver initializer,
		// because static initializers run in text order and registerScreenReceiver skips a
		// receiver that is still null.
		if(!receiverRegistered)
			registerScreenReceiver();
	}
}
