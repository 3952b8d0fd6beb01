/*
 * Single-method listener that CallbackTask invokes with the task's finished value.
 */
package com.dorviria.synctask;

public interface Callback<T> {
	public void callback(T t);
}
