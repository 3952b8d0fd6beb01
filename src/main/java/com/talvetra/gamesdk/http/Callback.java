package com.talvetra.gamesdk.http;

/**
 * Single-method callback that hands a value of type T back to the caller.
 */
public interface Callback<T> {
    public void callback(T data);
}
