/*
 * Replaces the process-wide default uncaught-exception handler so a crash is turned into a text
 * report and a JSON report. initJavaCrash collects device and app fields, keeps the previous
 * handler, and installs this one. On a crash, uncaughtException calls handleCrash, which builds
 * both reports, logs the text one and, when Configs.DEBUG is true, writes the JSON to a
 * timestamped file under CRASH_PATH, pruning old files once the folder reaches its size limit. The
 * process is then killed.
 */
package com.talvetra.gamesdk.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.FileSizeUtil;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.TimeUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Java崩溃采集类，实现自定义的崩溃捕获，以及该崩溃的保存
 *	
 */
public class MomoJavaCrashHandler implements Thread.UncaughtExceptionHandler {

    private Log4Android logger = new Log4Android("MomoCrash");

    /**
     * Compared directly with FileSizeUtil.getCrashFolderSize, so it uses whatever unit that method
     * returns.
     */
    public static final double CRASH_PATH_SIZE = 50.0;
    public static final String SP_NAME_CRASH_LOG = "crash_SharedPreferences";
    public static final String SP_KEY_CRASH_LOG_FILE = "crash_log_file";
    /**
     * Set once by the static block and read by MomoCrashReport to give the native collector the
     * same folder.
     */
    public static String CRASH_PATH;

    private String osVersion;
    private int gameVersion;
    private String gameVersionName;
    private String deviceModel;
    private String manufacturer;
    private String packageName;

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**************************************** Singleton Pattern { ********************************************/

    private static class InstanceHolder {
        private static final MomoJavaCrashHandler INSTANCE = new MomoJavaCrashHandler();
    }

    public static MomoJavaCrashHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**************************************** } Singleton Pattern*********************************************/


    static {
        // Runs when this class is first loaded; the path ends with a slash so file names can be
        // appended directly.
        CRASH_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/"
                + SDKKit.defaultkit().getPackageName()
                + "/"
                + "CrashLog"
                + "/";
    }

    /**
     * Must run before buildCrashInfo; otherwise the version, package and device fields print as
     * null or 0.
     */
    private void collectDeviceInfo() {
        gameVersionName = SDKKit.defaultkit().getGameVersionName();
        gameVersion = SDKKit.defaultkit().getGameVersion();
        packageName = SDKKit.defaultkit().getPackageName();
        osVersion = android.os.Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        manufacturer = android.os.Build.MANUFACTURER;
    }

    public void initJavaCrash(Context context) throws MDKException {

        collectDeviceInfo();

        // Kept so a crash this class does not handle can still reach the previous handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleCrash returns false only for a null Throwable; that case goes to the previous
        // handler if one exists, and every other case reaches the sleep-and-kill branch.
        if (!handleCrash(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Ends the process directly, so the previous handler never sees a handled crash.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * 根据Throwable来收集错误信息、保存本地日志文件
     */
    private boolean handleCrash(Throwable ex) {
        if (ex == null) {
            return false;
        }
        final String crashJSONInfo = buildCrashInfo(ex);

        // With DEBUG false the report is only logged, not written to disk.
        if (Configs.DEBUG) {

            double crashPathSize = FileSizeUtil.getCrashFolderSize(CRASH_PATH);

            // Below the limit the log is written straight away; at or above it, some files are
            // deleted first and the log is still written.
            if (crashPathSize < CRASH_PATH_SIZE) {
                saveCrashLog(crashJSONInfo);
            } else {
                List<String> sdPaths = FileUtils.getFilesPath(CRASH_PATH);
                int deleteCount = sdPaths.size() % 10;

                for (int i = 0; i < deleteCount; i++) {
                    FileUtils.deleteFile(sdPaths.get(i));
                }
                saveCrashLog(crashJSONInfo);
            }
        }
        return true;
    }

    /**
     * 收集错误信息
     */
    private String buildCrashInfo(Throwable ex) {
        String stacktraceData = "";
        String stacktraceJSONData = "";
        StackTraceElement[] elements = ex.getStackTrace();
        // Builds two traces from one loop: a tab-indented, newline-separated one for the log and
        // an "at ...&"-joined one for the JSON.
        for(int i=0; i<ex.getStackTrace().length; i++) {
            stacktraceData += "\t" +elements[i] + "\n";
            stacktraceJSONData += "at " + elements[i] + "&";
        }

        String lineStart = "#++++++++++ Detail Record By MomoCrash ++++++++++#\n";
        String lineSperate = "#================================================#\n";
        String lineEnd = "#++++++++++++++++ MomoCrash End +++++++++++++++++#";

        StringBuilder sb = new StringBuilder();
        sb.append("\n\n" + lineStart)
                .append("CrashTime: " + TimeUtils.getCurrentTimeInString() + "\n")
                .append(lineSperate)
                .append("Reason: \n\t" + ex.toString() + "\n")
                .append(lineSperate)
                .append("Stacktrace: \n" + stacktraceData + "\n")
                .append(lineSperate)
                .append("DeviceInfo: \n\t"+ "Device: " + manufacturer + "/" + deviceModel + "\n\t"
                        + "OSVersion: " + osVersion + "\n\t"
                        + "CPU ABI: " + Build.CPU_ABI + "\n\t"
                        + "AppVersion: " + gameVersionName + "(" + gameVersion + ")" +
                        "\n\t"
                        + "PackageName: " + packageName + "\n\n"
                        + new StringBuilder(lineEnd).append("\n\n").toString());

        logger.e(sb.toString());

        StringBuilder jsonSb = new StringBuilder();
        jsonSb.append("{\n")
                .append("\"CrashTime\":" + "\""+TimeUtils.getCurrentTimeInString()+"\",\n")
                .append("\"Reason\":" + JSONObject.quote(ex.toString()) + ",\n")
                .append("\"Stacktrace\":\"" + stacktraceJSONData.substring(0,Math.max(0,stacktraceJSONData.length()-1)) + "\",\n")
                .append("\"Device\":\"" + manufacturer + "/" + deviceModel + "\",\n")
                .append("\"OSVersion\":\"" + osVersion + "\",\n")
                .append("\"CPU_ABI\":\"" + Build.CPU_ABI + "\",\n")
                .append("\"AppVersion\":\""+gameVersionName+"("+gameVersion+")\",\n")
                .append("\"PackageName\":\"" + packageName + "\"\n")
                .append("}");
        return jsonSb.toString();
    }

    /**
     * 将异常信息保存本地
     */
    private void saveCrashLog(String crashInfo) {

        // Without external storage the report is dropped and only a message is logged.
        if (!FileUtils.isExternalAvaliable()) {
            logger.i("sd card not exist");
        } else {
            File logDir = new File(CRASH_PATH);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            // The file is named from the current time string, so two crashes with the same string
            // go to one file.
            String filename = TimeUtils.getCurrentTimeInString();
            File uploadFile = new File(logDir, filename + ".txt");

            FileOutputStream fos;
            try {
                // Opened in append mode, so a second report in the same file is added after the
                // first rather than replacing it.
                fos = new FileOutputStream(uploadFile, true);
                fos.write(crashInfo.getBytes("UTF-8"));
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
