/*
 * Base activity that starts AsyncTasks through execAsyncTask and remembers them in a list. Once
 * onDestroy runs, it refuses new tasks and stops the remembered ones. isDestroyed and isFinishing
 * report true from the moment teardown starts. toastInvalidate posts a long toast through
 * ToastShower.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import cn.egame.terminal.sdk.log.EgameAgent;

import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.utils.RegexpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks AsyncTasks started through it so onDestroy can stop them, and forwards resume/pause to
 * EgameAgent only when the CTEGamePay payment check passes.
 */
public class AsyncTaskActivity extends Activity {
	private boolean destroyed = false;
	/**
	 * Null until onCreate, so a task offered earlier is neither run nor tracked. Tasks leave the
	 * list only through removeAsyncTask or cancelAllAysncTasks.
	 */
	private List<AsyncTask> asyncTasks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncTasks = new ArrayList<AsyncTask>();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
		// The same check gates onPause, so resume and pause calls reach EgameAgent in pairs for a
		// given configuration.
		if (RegexpUtils.regexPayment(getApplicationContext(),"CTEGamePay")) {
			EgameAgent.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		if (RegexpUtils.regexPayment(getApplicationContext(),"CTEGamePay")) {
			EgameAgent.onPause(this);
		}
	}

	protected void onStop() {
		super.onStop();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("unchecked")
	public void execAsyncTask(AsyncTask asyncTask) {
		// A null result means the task was null, onCreate has not run yet or onDestroy has, and
		// then nothing is executed.
		asyncTask = this.putAsyncTask(asyncTask);
		if (asyncTask != null) {
			// From API 11, execute() runs tasks one at a time, so the thread-pool executor is used
			// to let tracked tasks run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				asyncTask.execute();
			}
		}
	}

	/**
	 * Returns the task once it is listed. Returns null when the task is null, the list does not
	 * exist yet or the activity is destroyed. A task offered twice is listed twice.
	 */
	public AsyncTask putAsyncTask(AsyncTask asyncTask) {
		if (asyncTask != null && asyncTasks != null) {
			if (!destroyed) {
				asyncTasks.add(asyncTask);
			} else {
				asyncTask = null;
			}
		} else {
			asyncTask = null;
		}
		return asyncTask;
	}

	/**
	 * Removes one occurrence. Returns the given task even if it was not listed, or null when the
	 * task or the list is null.
	 */
	public AsyncTask removeAsyncTask(AsyncTask asyncTask) {
		if (asyncTask != null && asyncTasks != null) {
			asyncTasks.remove(asyncTask);
		} else {
			asyncTask = null;
		}
		return asyncTask;
	}

	@Override
	public boolean isDestroyed() {
		// Both checks report true as soon as onDestroy sets the flag, even before super.onDestroy
		// returns.
		return destroyed || isFinishing();
	}

	@Override
	public boolean isFinishing() {
		return super.isFinishing() || destroyed;
	}

	@SuppressWarnings("unchecked")
	protected void onDestroy() {
		// Set before super.onDestroy so that isDestroyed, isFinishing and putAsyncTask already see
		// the activity as gone during teardown.
		destroyed = true;
		super.onDestroy();
		cancelAllAysncTasks();
	}

	@SuppressWarnings("unchecked")
	protected void cancelAllAysncTasks() {
		// The list is null only when onCreate never ran.
		if (this.asyncTasks != null) {
			Iterator<AsyncTask> it = this.asyncTasks.iterator();
			while (it != null && it.hasNext()) {
				AsyncTask task = it.next();
				if (task != null) {
					// BaseTask stops itself through killAsynctask; other tasks get cancel(true),
					// which interrupts a running worker thread.
					if (task instanceof BaseTask) {
						((BaseTask) task).killAsynctask();
					} else {
						if (!task.isCancelled()) {
							task.cancel(true);
						}
					}
				}
			}
			// The list is cleared after stopping the tasks, so a second call does nothing.
			this.asyncTasks.clear();
		}
	}

	public void toastInvalidate(CharSequence message) {
		ToastShower.postToast(message, Toast.LENGTH_LONG);
	}
}
