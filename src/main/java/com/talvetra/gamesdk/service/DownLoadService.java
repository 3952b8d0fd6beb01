/*
 * Downloads a file named by an intent's "link" extra to external storage, showing progress in
 * notification 20, then opens it with the package-installer view. onStartCommand reads the extras
 * and starts a DownloadTask. The task's background step writes the file through
 * DownLoadHttpManager, its progress callbacks update the notification, and completion or error
 * stops the service. Swiping the notification away sends a private broadcast that the registered
 * cancel receiver turns into the same stop. The downloading flag blocks a second start while one
 * runs and silences progress after a stop.
 */
package com.talvetra.gamesdk.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.DownLoadHttpManager;
import com.talvetra.gamesdk.http.DownTask;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;

public class DownLoadService extends Service {
    private NotificationManager notificationManager = null;

    private Binder binder = new DownLoadServiceBinder();

    /**
     * Set true by the task's onPreTask and false by every stop path; onStartCommand ignores
     * requests while it is true.
     */
    private boolean downloading = false;

    /**
     * Static, so the link outlives the service instance; the background task reads it rather than
     * the url passed to startDownLoad.
     */
    private static String downloadLink = "";

    private String picName = "";

    private String appName = "";

    private NotificationCompat.Builder notificationBuilder = null;

    private DownloadTask downloadTask;

    private DownloadCancelReceiver cancelReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationBuilder = new NotificationCompat.Builder(getApplication());
        notificationBuilder.setWhen(System.currentTimeMillis());
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingintent);
        // Deleting the notification fires this broadcast, which the receiver registered below
        // turns into a stop.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("com.talvetra.gamesdk.downloadcancle.receiver"),
                PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setDeleteIntent(deletePendingIntent);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter intentFilter = new IntentFilter("com.talvetra.gamesdk.downloadcancle.receiver");
        cancelReceiver = new DownloadCancelReceiver();
        registerReceiver(cancelReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Cancels notification 20 and unregisters the receiver registered in onCreate; the two must
     * stay paired.
     */
    @Override
    public void onDestroy() {
        downloading = false;
        notificationManager.cancel(20);
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    public void startDownLoad(String url) {
        notificationManager.notify(20, notificationBuilder.build());
        startDownloadTask(url);
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as unavailable, so no file is written
     * there.
     */
    boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        boolean externalAvaliable = false;
        boolean externalWritable = false;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            externalAvaliable = true;
            externalWritable = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            externalAvaliable = true;
            externalWritable = false;
        } else {
            externalAvaliable = externalWritable = false;
        }
        if (externalAvaliable && externalWritable) {
            return true;
        }
        return false;
    }

    private File getDownloadFile(String url) {
        if (isExternalStorageAvailable()) {
            return new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getFileName(url));
        } else {
            return null;
        }
    }

    private String getFileName(String url) {
        return url.substring(url.lastIndexOf("/"), url.length());
    }

    /**
     * Does nothing when storage is unavailable; downloadInBackground then returns null and the
     * install step is skipped.
     */
    public void downloadsdk(String url, DownTask<Object, Object, File> task) throws MDKException {
        File file = getDownloadFile(url);
        if (file != null) {
            new DownLoadHttpManager().downloadFile(url, file, task);
        }
    }

    private void startDownloadTask(String url) {
        downloadTask = new DownloadTask(getApplicationContext());
        downloadTask.executeTaskPool();
    }

    public class DownLoadServiceBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    private class DownloadCancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talvetra.gamesdk.downloadcancle.receiver".equals(action)) {
                notificationManager.cancel(20);
                stopDownload();
            }
        }
    }

    private class DownloadTask extends DownTask {

        @Override
        protected Object executeTask(Object... os) throws Exception {
            return downloadInBackground(os);
        }

        @Override
        protected void onTaskSuccess(Object o) {
            onDownloadComplete((File) o);
        }

        public DownloadTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreTask() {
            downloading = true;
            super.onPreTask();
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            // Progress is expected as one value from 0 to 100, e.g. 42 shows a bar at 42 with the
            // text "42%"; negative values are skipped, and once stopped, any update just removes
            // the notification.
            if (downloading) {
                if (progress != null && progress.length == 1) {
                    // String.valueOf followed by Integer.valueOf accepts any object whose text is
                    // an integer; other text throws NumberFormatException.
                    int currentPro = Integer.valueOf(String.valueOf(progress[0]));
                    if (currentPro >= 0) {
                        notificationBuilder.setProgress(100, currentPro, false);
                        notificationBuilder.setContentText(currentPro + "%");
                        notificationManager.notify(20, notificationBuilder.build());
                    }
                }
            } else {
                notificationManager.cancel(20);
            }
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onTaskError(Exception e) {
            downloading = false;
            stopDownload();
        }

        protected File downloadInBackground(Object... params) throws Exception {
            downloadsdk(downloadLink, this);
            return getDownloadFile(downloadLink);
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
        }

        /**
         * The service is stopped first, then the installer is launched from the task's context
         * with FLAG_ACTIVITY_NEW_TASK, since it starts outside an activity.
         */
        protected void onDownloadComplete(File result) {
            notificationManager.cancel(20);
            stopDownload();
            if (result != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String type = "application/vnd.android.package-archive";
                intent.setDataAndType(Uri.fromFile(result), type);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Shared by the cancel, error and completion paths; stopSelf leads to onDestroy, and
     * downloadTask must already have been set by startDownloadTask.
     */
    private void stopDownload() {
        downloading = false;
        stopSelf();
        downloadTask.cancel(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restart after the process was killed, or a running download
        // leaves state untouched; the icon name falls back to mdk_ic_download when "pics" is
        // empty.
        if (!downloading && intent != null) {
            downloadLink = intent.getStringExtra("link");
            picName = intent.getStringExtra("pics");
            picName = StringUtils.isEmpty(picName) ? "mdk_ic_download" : picName;
            appName = intent.getStringExtra("app_name");
            notificationBuilder.setContentTitle(appName).setContentText("")
                    .setSmallIcon(MResource.getIdByName(getApplicationContext(), "drawable", picName));
            startDownLoad(downloadLink);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
