/*
 * Template AsyncTask that runs executeTask on a worker thread and captures its result, or any
 * Exception, in a TaskResult. On the UI thread it then calls onTaskFinish and either onTaskSuccess
 * or onTaskError. The AsyncTask callbacks are final, so subclasses customize only through the
 * onPreTask and onTask… hooks. The default error hook prints the stack trace and shows a toast.
 */
package com.talvetra.gamesdk.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.talvetra.gamesdk.utils.StringUtils;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, TaskResult<Result>> {

    public BaseTask(Context context) {
        this.context = context;
    }

    private Context context = null;

    /**
     * On API 11 and later this runs on the shared thread pool, so tasks run in parallel instead of
     * queuing on the serial default executor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeTaskPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            execute();
    }

    @Override
    protected final TaskResult<Result> doInBackground(Params... params) {
        final TaskResult<Result> result = new TaskResult<Result>();
        try {
            result.result = executeTask(params);
        } catch (Exception e) {
            result.error = e;
        }

        return result;
    }

    @Override
    protected final void onPostExecute(TaskResult<Result> result) {
        // Runs before the success or error hook in both cases. For a cancelled task AsyncTask
        // calls onCancelled instead, so none of these hooks run.
        onTaskFinish();
        if (result.error == null) {
            onTaskSuccess(result.result);
        } else {
            onTaskError(result.error);
        }
    }

    @Override
    protected final void onPreExecute() {
        onPreTask();
    }

    protected void onPreTask() {
    }

    protected void onTaskSuccess(Result result) {
    }

    protected void onTaskError(Exception error) {
        if (error != null) {

            error.printStackTrace();

            // An exception with an empty message falls back to a generic "request failed, please
            // retry" toast.
            if (!StringUtils.isEmpty(error.getMessage())) {
                toast(error.getMessage());
            } else {
                toast("请求失败，请重试");
            }
        }
    }

    public void toast(String error) {
        if (context != null && !StringUtils.isEmpty(error)) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

    }

    public Context getContext() {
        return context;
    }

    protected abstract Result executeTask(Params... params) throws Exception;

    protected void onTaskFinish() {
    }

    /**
     * cancel(true) also interrupts the worker thread if executeTask is still running.
     */
    public void killAsynctask() {
        if (!this.isCancelled())
            this.cancel(true);
    }
}
