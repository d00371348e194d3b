/*
 * Scheduler callbacks: onComplete must be implemented; onStartup, onReload and onStop do nothing
 * by default.
 */
package com.garneno.wotu.batch;

import com.garneno.wotu.batch.task.TaskContext;

public interface ISchedulerListener {
    void onComplete(TaskContext ctx);

    default void onStartup(NamedThreadPoolExecutor threadPoolExecutor) {
    }

    default void onReload() {
    }

    default void onStop() {
    }
}
