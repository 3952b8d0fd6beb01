/*
 * Runs HTTP work on a ThreadPoolExecutor with an unbounded LinkedBlockingQueue and a handler that
 * drops rejected tasks. Because the queue never fills, the executor never grows past the core
 * size, so the maximum size has no effect. Work queues up behind the core threads instead.
 * Rejection then happens only after shutdown, and those tasks vanish without an exception.
 */
package com.talvetra.gamesdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class HttpThreadPool extends ThreadPoolExecutor {
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    private static ThreadPoolExecutor sharedPool = null;
    private static ThreadPoolExecutor secondaryPool = null;
    private static ThreadPoolExecutor tertiaryPool = null;
    private static ExecutorService executor = null;
    private static ThreadPoolExecutor fallbackPool = null;
    private static ThreadPoolExecutor backupPool = null;

    private HttpThreadPool() {
        // Two core threads, at most ten, and idle threads above core time out after 2 seconds.
        super(2, 10, 2, keepAliveUnit, new LinkedBlockingQueue(), new DiscardingRejectionHandler());
    }

    /**
     * As with the default constructor, maxPoolSize is never reached because the queue is
     * unbounded.
     */
    public HttpThreadPool(int corePoolSize, int maxPoolSize) {
        super(corePoolSize,
                maxPoolSize, 2, keepAliveUnit, new LinkedBlockingQueue(), new DiscardingRejectionHandler());
    }

    @Override
    protected void finalize() {
        super.finalize();
    }

    /** Silently drops rejected tasks. */
    private static class DiscardingRejectionHandler implements RejectedExecutionHandler {
        /**
         * The body is empty on purpose, so execute() returns normally for a dropped task and the
         * caller never learns it was not run.
         */
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {

        }
    }
}
