/*
 * Sets up payment code when the application process starts. When RegexpUtils.regexPayment matches
 * one payment name, the payment SDK's Utils singleton is initialised with a result listener. A
 * native library is loaded only when another payment name matches and the current process is the
 * main one. The main process is found by looking up this pid's name through ActivityManager's
 * running-process list and comparing it with the package name.
 */
package com.talvetra.gamesdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.RegexpUtils;
import com.unicom.dcLoader.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * 公共application类
 */
public class GameSdkApplication extends Application{
	Log4Android logger = new Log4Android(this);
	@Override
	public void onCreate() {
		super.onCreate();
        if (RegexpUtils.regexPayment(getApplicationContext(), "UnipayPay")) {
            logger.i("联通沃商店初始化");
    		Utils.getInstances().initSDK(GameSdkApplication.this,
    				new Utils.UnipayPayResultListener() {		
    					@Override
    					public void PayResult(String code, int flag, int flag1, String error) {
    						
    					}
    				});
    		// Logs the init state right after initSDK returns.
    		logger.i(Utils.getInstances().isInit() + "  ===========");
        }
        // 判断是否在主进程中
        String processName = getProcessName(getApplicationContext(), android.os.Process.myPid());
        String packageName = getApplicationContext().getPackageName();
        
        // A null name, meaning the pid was not found, skips the library load.
        if (processName != null) {
			// Secondary processes carry a suffix after the package name, so only the main process
			// is equal to it.
			boolean defaultProcess = processName.equals(packageName);
			if (defaultProcess) {
				if (RegexpUtils.regexPayment(getApplicationContext(), "MMBasePay")) {
					logger.i("system.loadLibrary开始");
					System.loadLibrary("megjb");
					logger.i("system.loadLibrary结束");
				}

			}
		}
	}
	
	/**
	 * Scans in list order and returns the first entry with a matching pid, or null when the list
	 * is null or has no such entry.
	 */
	private static String getProcessName(Context context, int pid) {
        String processName = null;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                .getRunningAppProcesses();
        if (runningProcesses != null) {
	        for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningProcesses
	                .iterator(); iterator.hasNext();) {
	            ActivityManager.RunningAppProcessInfo info = iterator
	                    .next();
	            if (info.pid == pid) {
	                processName = info.processName;
	                break;
	            }
	        }
        }
        return processName;
    }
	

}
