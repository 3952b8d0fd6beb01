/*
 * Runnable base class: a subclass's run reports completion through callBack. callBack marks the
 * task finished and hands the value to every registered Callback in the order they were added.
 */
package com.dorviria.synctask;

import java.util.ArrayList;
import java.util.List;

/**
 * 可设置回调的任务, 在任务运行结束后 通过循环调用Callback接口
 * CallbackTask的运行函数里应该主动去调用callback函数在全部执行完后向T参数传入参数
 */
public abstract class  CallbackTask<T> implements Runnable{
	
	protected List<Callback<T>> callbacks = null;
	
	boolean finish = false;
	
	public CallbackTask(){
		callbacks = new ArrayList<Callback<T>>();
	}

	public CallbackTask(Callback<T> callback){
		this();
		addCallback(callback);
	}
	
	public void addCallback(Callback<T> callback){
		callbacks.add(callback);
	}
	
	@Override
	abstract public void run();
	
	protected void callBack(T t){
		// Because the flag is set before the listeners run, isFinish already returns true inside a
		// callback.
		finish = true;
		for(Callback<T> callback: callbacks){
			callback.callback(t);
		}
	}
	
	public boolean isFinish(){
		return finish;
	}

	
}
