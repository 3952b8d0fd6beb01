/*
 * Sets up crash capture once per process. initCrashReport takes the application context and
 * initialises the SDK kit, installs the Java uncaught-exception handler, then loads the native
 * collector library and points it at the crash folder. On first run it records a start time in the
 * crash preferences file. It finally sets Configs.DEBUG to true, which later blocks a second
 * native load and enables Java crash-log saving.
 */
package com.talvetra.gamesdk.crash;

import android.content.Context;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.TimeUtils;

import java.io.File;

public class MomoCrashReport extends BaseAPI {
	
	/**
	 * Static, so one logger is shared by the singleton.
	 */
	private static Log4Android logger = new Log4Android("MomoCrash");
	private Context appContext;
	
	/**************************************** Singleton Pattern { *****************************************/
	private static class InstanceHolder {
		/**
		 * Created when InstanceHolder is first touched, which the JVM's class initialisation makes
		 * lazy and thread-safe without locks.
		 */
		private static final MomoCrashReport INSTANCE = new MomoCrashReport();
	}

	public static MomoCrashReport getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**************************************** } Singleton Pattern *****************************************/
	
	/**
	 * 初始化crash监听
	 * @param context
	 */
	public void initCrashReport(Context context){
		// An MDKException from a null context is printed and swallowed, so the caller gets no
		// error and crash capture stays off.
		try {
			initSdk(context);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}

	private void initSdk(Context context) throws MDKException {

		if (context == null) {
			throw new MDKException(MDKError.APPLICATION_CONTEXT, MDKError.EMSG_APPLICATION_CONTEXT);
		}
		
		// Keeps the application context, not the passed one, so a short-lived Activity is not held
		// by the singleton.
		this.appContext = context.getApplicationContext();

		// Runs before the handler is touched; MomoJavaCrashHandler's static block reads the
		// package name from SDKKit when that class is first loaded here.
		SDKKit.defaultkit().init(appContext);

		// Must precede the native load, which relies on CRASH_PATH set by the handler class's
		// static initialiser.
		MomoJavaCrashHandler.getInstance().initJavaCrash(appContext);
		loadNativeCrashLib();

		// The boolean flag makes the timestamp write happen once; later inits find it true and
		// skip the block.
		if (!SharedPreferencesUtil.getBooleanValueOfFile(appContext,
				"is_set_date", false, MomoJavaCrashHandler.SP_NAME_CRASH_LOG)) {
		    
			SharedPreferencesUtil.saveValueTOFile(appContext,
					MomoJavaCrashHandler.SP_KEY_CRASH_LOG_FILE,
					TimeUtils.getCurrentTimeInLong()+"",
					MomoJavaCrashHandler.SP_NAME_CRASH_LOG);
			logger.i("set first upload crash log date");
			
			SharedPreferencesUtil.saveValueTOFile(context, "is_set_date", true, MomoJavaCrashHandler.SP_NAME_CRASH_LOG);
		}
		// Set last, so loadNativeCrashLib above still sees false on the first call; a later call
		// sees true and only logs an error.
		Configs.DEBUG=true;
	}


	/**
	 * 加载native代码收集so库
	 */
	private void loadNativeCrashLib(){
		try {
			// Acts as a guard against a second native init, since DEBUG becomes true after the
			// first one completes.
			if(!Configs.DEBUG){
				logger.i("load mdkCrashReport.so start.");
				System.loadLibrary("mdkCrashReport");
				logger.i("load mdkCrashReport.so done.");

				File logDir = new File(MomoJavaCrashHandler.CRASH_PATH);
				if (!logDir.exists()) {
					logDir.mkdirs();
				}

				logger.i("log path "+logDir.toString());
				new MomoNativeCrash().initial(logDir.toString());

				logger.i("load mdkCrashReport.so end.");
			}else{
				logger.e("请不要重复初始化！");
			}

		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
			logger.e("请检查mdkCrashReport.so文件是否存在.");
		} 
	}
}
