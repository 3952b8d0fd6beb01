/*
 * Runs executeTask off the UI thread and reports the outcome through hooks: onPreTask first, then,
 * on the UI thread, onTaskFinish followed by onTaskSuccess or onTaskError. A value passed to
 * updateProgress reaches AsyncTask's onProgressUpdate on the UI thread, which subclasses override
 * to display it.
 */
package com.talvetra.gamesdk.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.talvetra.gamesdk.utils.StringUtils;

/**
 * Works like BaseTask and adds progress publishing.
 */
public abstract class DownTask<Params, Progress, Result> extends AsyncTask<Params, Progress, TaskResult<Result>> {


    public DownTask(Context context) {
        this.context = context;
    }

    private Context context = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeTaskPool() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            execute();
    }

    @Override
    protected final TaskResult<Result> doInBackground(Params... params) {
        final TaskResult<Result> result = new TaskResult<Result>();
        try {
            result.result = executeTask(params);
        }
        catch (Exception e) {
            // Only Exceptions are captured; the result stays null when an error is recorded.
            result.error = e;
        }

        return result;
    }

    @Override
    protected final void onPostExecute(TaskResult<Result> result) {
        onTaskFinish();
        if(result.error == null) {
            onTaskSuccess(result.result);
        }
        else {
            onTaskError(result.error);
        }
    }

    @Override
    protected final void onPreExecute() {
        onPreTask();
    }

    protected void onPreTask(){}

    /**
     * Exposes the protected publishProgress to same-package helpers such as DownLoadHttpManager.
     * AsyncTask does not deliver progress once the task is cancelled.
     */
    protected void updateProgress(Progress progress){
        publishProgress(progress);
    }

    protected void onTaskSuccess(Result result) {}

    protected void onTaskError(Exception error) {
        if (error != null) {

            error.printStackTrace();

            if (!StringUtils.isEmpty(error.getMessage())) {
                toast(error.getMessage());
            } else {
                // An exception with an empty message falls back to a generic retry toast.
                toast("请求失败，请重试");
            }
        }
    }

    public void toast(String error) {
        if (context != null && !StringUtils.isEmpty(error))
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    public Context getContext() {
        return context;
    }

    protected abstract Result executeTask(Params... params) throws Exception;

    protected void onTaskFinish() {}

    /**
     * cancel(true) interrupts the worker. DownLoadHttpManager also sees isCancelled and stops
     * after its current chunk.
     */
    public void killAsynctask() {
        if (!this.isCancelled())
            this.cancel(true);
    }
}
