/*
 * Uploads crash log files from MomoJavaCrashHandler.CRASH_PATH in batches. uploadCrashLog stores
 * the context and runs checkUploadInterval, which uploads only if at least one day has passed
 * since the stored last-upload time and the device is on Wi-Fi. An UploadCrashLogTask posts each
 * batch; on success it deletes that batch's files and either checks the interval again, if files
 * remain, or saves the current time as the last upload. The uploadedFilePaths list carries the
 * batch's paths from uploadCrashFiles to the task.
 */
package com.talvetra.gamesdk.http;

import android.content.Context;
import android.os.Build;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.crash.MomoJavaCrashHandler;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.FileSizeUtil;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashLogHttpManager extends BaseAPI {
    private Context context;

    /**
     * 上传崩溃日志
     *
     * @param context
     */
    public void uploadCrashLog(Context context) {
        // Keeps the context for the task and the SharedPreferences calls, and swaps the logger for
        // one tagged for crash uploads.
        this.context = context;
        this.log = new Log4Android("MomoCrash");
        checkUploadInterval();
    }

    private void checkUploadInterval() {
        try {
            long currentDate = TimeUtils.getCurrentTimeInLong();
            // The last upload time is stored as a string under crash_log_file in
            // crash_SharedPreferences. If nothing is stored yet, it defaults to now, so the gap is
            // under one day and nothing is uploaded.
            long uploadDate = Long.parseLong(SharedPreferencesUtil.getStringValueOfFile(context, "crash_log_file",
                    String.valueOf(TimeUtils.getCurrentTimeInLong()), "crash_SharedPreferences"));
            log.i("all file size: " + FileSizeUtil.getCrashFolderSize(MomoJavaCrashHandler.CRASH_PATH) + "MB");
            int betweenDays = TimeUtils.getBetweenDay(currentDate, uploadDate);
            log.i("上次上传时间：" + TimeUtils.getTime(uploadDate) + "  相隔：" + betweenDays + "天");
            if (betweenDays >= 1) {
                if (SDKKit.isWifi()) {
                    uploadCrashFiles();
                    return;
                }
                log.i("未处于wifi状态下.");
                return;
            }
            log.i("未满足上传时间相隔条件.");
            return;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void uploadCrashFiles() {
        List<String> filePaths = FileUtils.getFilesPath(MomoJavaCrashHandler.CRASH_PATH);
        // An empty folder only logs. Otherwise exactly one batch is started here, and later
        // batches are started from the task's success path.
        if (filePaths.size() > 0) {
            double uploadAllFileSize = 0.0d;
            double fileSizeTemp = 0.0d;
            // A new list for each batch. The same instance goes to the task, which deletes exactly
            // these paths after a successful upload.
            this.uploadedFilePaths = new ArrayList<String>();
            List<FormFile> fileList = new ArrayList<FormFile>();
            int i = 0;
            while (i < filePaths.size()) {
                File file = new File(filePaths.get(i));
                fileSizeTemp += FileUtils.getFileSize(file);
                // The running total is in MB and is capped at 1.88. The file that crosses the cap
                // is left for a later batch, e.g. sizes 1.0, 0.8, 0.5 send the first two. A first
                // file that alone exceeds the cap is sent on its own.
                if (fileSizeTemp > 1.88 && !fileList.isEmpty()) {
                    break;
                }
                // Every file uses the same form field name, files[], so the batch arrives as one
                // multi-valued field.
                FormFile uploadFile = new FormFile(file.getName(), file, "files[]", null);
                fileList.add(uploadFile);
                this.uploadedFilePaths.add(filePaths.get(i));
                uploadAllFileSize += FileUtils.getFileSize(file);
                this.log.i("upload file name：" + file.getName());
                i++;
            }
            this.log.i("本次上传" + fileList.size() + "个文件，共" + uploadAllFileSize + "MB。");
            new UploadCrashLogTask(context, fileList.toArray(new FormFile[fileList.size()]), this.uploadedFilePaths).executeTaskPool();
            return;
        }
        this.log.i("没有要上传的日志文件.");
    }

    private List<String> uploadedFilePaths;


    /**
     * Posts one batch in the background. Failures use BaseTask's default toast and are logged,
     * while success deletes the batch and moves on.
     */
    private class UploadCrashLogTask extends BaseTask<Object, Void, Void> {
        FormFile[] files;

        Context context;

        List<String> filePaths;

        public UploadCrashLogTask(Context context, FormFile[] crashLogFiles,
                                  List<String> uploadedFilePaths) {
            super(context);
            this.context = context;
            this.files = crashLogFiles;
            this.filePaths = uploadedFilePaths;
        }

        @Override
        protected Void executeTask(Object... params) throws Exception {
            Map<String, String> map = new HashMap<String, String>();
            map.put("os_version", Build.VERSION.RELEASE);
            // Uses the three-argument doPostWithToken, so a missing authorization throws before
            // any request and token-expiry codes get no special handling; any MDKException ends in
            // onTaskError.
            CrashLogHttpManager.this.doPostWithToken(GAMEAPIURL + "/2/uploadCrashLog", map, this.files);
            return null;
        }

        @Override
        protected void onTaskSuccess(Void result) {
            onUploadFinished(result);
        }

        protected void onUploadFinished(Void result) {
            super.onTaskSuccess(result);
            if (filePaths != null) {
                for (int i = 0; i < filePaths.size(); i++) {
                    String filePath = filePaths.get(i);
                    FileUtils.deleteFile(filePath);
                    log.i(new File(filePath).getName() + " upload success.");
                }
            }
            // The last-upload time has not been saved yet, so checkUploadInterval still sees the
            // old time and, while on Wi-Fi, starts the next batch.
            if (FileUtils.isThereFile(MomoJavaCrashHandler.CRASH_PATH)) {
                checkUploadInterval();
                log.i("还有文件...");
                return;
            }
            log.i("所有日志文件上传成功。");
            // Saved only once the folder is empty, so a failed or partial run keeps the old time
            // and a later uploadCrashLog call tries again.
            SharedPreferencesUtil.saveValueTOFile(this.context, "crash_log_file", String.valueOf(TimeUtils.getCurrentTimeInLong()),
                    "crash_SharedPreferences");
        }

        @Override
        protected void onTaskError(Exception error) {
            super.onTaskError(error);
            log.i("upload error.\n" + error);
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
        }
    }
}
