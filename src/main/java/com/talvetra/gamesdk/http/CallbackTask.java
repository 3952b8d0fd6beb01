/*
 * Base for runnable tasks that deliver one result to every registered callback in registration
 * order; subclasses implement run and call callBack, which first marks the task finished.
 */
package com.talvetra.gamesdk.http;

import java.util.ArrayList;
import java.util.List;

abstract class CallbackTask<T> implements Runnable {
	protected List<Callback<T>> callbacks = null;
	boolean finished = false;

	CallbackTask() {
		super();
		callbacks = new ArrayList<Callback<T>>();
	}

	public void addCallback(Callback<T> cb) {
		this.callbacks.add(cb);
	}

	@Override
	public abstract void run();

	protected void callBack(T cbdata) {
		finished = true;
		for (Callback<T> cb : this.callbacks) {
			cb.callback(cbdata);
		}
	}
}
