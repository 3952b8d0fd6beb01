/*
 * Shows a progress dialog that optionally sets a message. When an AsyncTask is given, cancelling
 * the dialog cancels that task. All constructors go through the three-argument one.
 */
package com.talvetra.gamesdk.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 进度对话框；带任务时，取消对话框即取消该任务
 */
public class MProgressDialog extends ProgressDialog {

	public MProgressDialog(Context context) {
		this(context, null, null);
	}

	public MProgressDialog(Context context, AsyncTask<?, ?, ?> task) {
		this(context, null, task);
	}

	public MProgressDialog(Context context, String message) {
		this(context, message, null);
	}

	public MProgressDialog(Context context, String message, final AsyncTask<?, ?, ?> task) {
		super(context);
		if (message != null) {
			setMessage(message);
		}
		// Without a task no cancel listener is set, so cancelling only closes the dialog.
		if (task != null) {
			setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) also interrupts the task's worker thread if it is running.
					task.cancel(true);
				}
			});
		}
	}
}
