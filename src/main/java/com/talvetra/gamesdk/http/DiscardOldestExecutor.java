/*
 * Thread pool whose threads beyond the core size end after 5 idle seconds; tasks wait in an
 * unbounded LinkedBlockingQueue, and rejected tasks go to a DiscardOldestPolicy.
 */
package com.talvetra.gamesdk.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 队列满时丢弃最早任务的线程池
 */
class DiscardOldestExecutor extends ThreadPoolExecutor {

	private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

	@SuppressWarnings({ "unused" })
	private DiscardOldestExecutor() {
		super(3, 3, 5, keepAliveUnit, new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
	}

	/**
	 * Package-private, so only this package picks the core and maximum sizes.
	 */
	DiscardOldestExecutor(int poolSize, int maxPoolSize) {
		super(poolSize, maxPoolSize, 5, keepAliveUnit, new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
	}

}
