package com.talvetra.gamesdk.http;

/**
 * Async result listener with separate success, failure-with-code and cancel callbacks.
 */
public interface HttpCallBack<T> {
    void doSucess(T t, String... moreData);

    void doFailure(Exception error, int errorcode);

    void doCancel();
}
