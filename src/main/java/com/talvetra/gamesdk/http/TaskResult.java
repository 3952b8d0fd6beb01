/*
 * Pairs a task's result with the exception it failed with, if any.
 */
package com.talvetra.gamesdk.http;

class TaskResult<Result> {
	Result result;
	Exception error;

	public TaskResult() {
	}
}
