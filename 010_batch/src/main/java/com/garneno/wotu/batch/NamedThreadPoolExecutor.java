/*
 * A ThreadPoolExecutor whose thread factory names each new thread task-N from a shared counter.
 * size reports the number of queued tasks, not running ones.
 */
package com.garneno.wotu.batch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool whose threads are named "task-N"; size() is the number of queued tasks.
 */
public class NamedThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * The counter is static, so numbering continues across all pool instances; a second pool's
     * first thread may be task-5.
     */
    private static final AtomicInteger threadNumber = new AtomicInteger(1);

    public NamedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                   BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                r -> new Thread(r, "task-" + threadNumber.getAndIncrement()));
    }

    public int size() {
        return getQueue().size();
    }
}
