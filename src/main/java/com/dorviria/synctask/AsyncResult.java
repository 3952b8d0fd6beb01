/*
 * Carries either a task's return value or the MDKException it threw from the background thread to
 * the UI thread.
 */
package com.dorviria.synctask;

import com.talvetra.gamesdk.exception.MDKException;

/**
 * 一个结构体，标识同步任务异步后的结果
 */
class AsyncResult<Result> {
	MDKException exception;
	Result result;
}
