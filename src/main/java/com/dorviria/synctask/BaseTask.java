/*
 * Wraps AsyncTask so that a checked MDKException thrown in the background reaches the UI thread
 * instead of being lost. doInBackground runs the subclass's executeTask and packs its value or
 * exception into an AsyncResult. onPostExecute then runs onTaskFinish first and branches to
 * onTaskSuccess or onTaskError. The AsyncTask hooks are final, so subclasses override only
 * onPreTask and the task-level hooks.
 */
package com.dorviria.synctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talvetra.gamesdk.exception.MDKException;
import com.dorviria.util.StringUtils;

/**
 * 对AsyncTask的简单封装,将异步任务中的异常在当前线程抛出 如果在异步执行的过程中不进行协程的切换,
 * 则可以望文生义的认为抛出异常之间执行过的代码是同步执行的.
 * 
 */

abstract public class BaseTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, AsyncResult<Result>> {

	private Context context = null;

	public BaseTask(Context context) {
		this.context = context;
	}

	/**
	 * 最好不要重载或者切换协程
	 * @throws MDKException 
	 */
	abstract protected Result executeTask(Params... params)
			throws MDKException;

	@SuppressWarnings("unchecked")
	final protected AsyncResult<Result> doInBackground(Params... params) {
		AsyncResult<Result> result = new AsyncResult<Result>();
		try {
			result.result = executeTask(params);
		} catch (MDKException e) {
			result.exception = e;
		}
		return result;
	}

	final protected void onPostExecute(AsyncResult<Result> result) {
		onTaskFinish();
		// A null exception chooses the success path even when executeTask returned null.
		if (result.exception == null) {
			onTaskSuccess(result.result);
		} else {
			onTaskError(result.exception);
		}
	}
	
	final protected void onPreExecute(){
		onPreTask();
	}
	
	protected void onPreTask(){}

	protected void onTaskSuccess(Result result) {
	}

	/**
	 * By default this prints the stack trace and toasts the message, or a fixed retry text when
	 * the message is empty.
	 */
	protected void onTaskError(MDKException e) {
		if (e != null) {
			e.printStackTrace();
			if (!StringUtils.isEmpty(e.getMessage()))
				toast(e.getMessage());
			else
				toast("请求失败，请重试");
		}
	}

	public void toast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public Context getContext() {
		return context;
	}

	protected void onTaskFinish() {
	}
}
