// Stand-in for the Getui SDK's internal BaseTask: the minimal base HttpRequestTask extends (a
// runnable task that can be cancelled and released).
package com.igexin.base.core.task;

public abstract class BaseTask implements Runnable {

	protected final int priority;
	protected volatile boolean cancelled;
	protected volatile boolean released;

	public BaseTask(int priority) {
		this.priority = priority;
	}

	public abstract int getType();

	protected abstract void onPrepare();

	public void cancel() {
		cancelled = true;
	}

	public void release() {
		released = true;
	}

	@Override
	public void run() {
		onPrepare();
	}
}
