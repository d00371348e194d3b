/*
 * Prints pool statistics to standard output. On startup it starts its own single-thread timer. The
 * timer first fires after 500 ms, then every 3000 ms, and prints size(), labelled as queued tasks,
 * the active thread count, the completed task count and the total task count. onComplete does
 * nothing, and onStop shuts the timer down.
 */
package com.garneno.wotu.batch.task;

import com.garneno.wotu.batch.ISchedulerListener;
import com.garneno.wotu.batch.NamedThreadPoolExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TaskThreadMonitorListener implements ISchedulerListener {
    private static final Logger log = LoggerFactory.getLogger(TaskThreadMonitorListener.class);

    /**
     * A separate timer thread, so printing never delays the scheduler's 1 ms polling loop.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void onComplete(TaskContext ctx) {
    }

    @Override
    public void onStartup(NamedThreadPoolExecutor threadPoolExecutor) {
        // The label strings are Chinese: queued tasks, active threads, completed tasks and total
        // tasks.
        scheduler.scheduleAtFixedRate(() -> {
            System.out.println();
            int queueSize = threadPoolExecutor.size();
            System.out.println("当前排队任务数：" + queueSize);
            int activeCount = threadPoolExecutor.getActiveCount();
            System.out.println("当前活动线程数：" + activeCount);
            long completedTaskCount = threadPoolExecutor.getCompletedTaskCount();
            System.out.println("执行完成任务数：" + completedTaskCount);
            long taskCount = threadPoolExecutor.getTaskCount();
            System.out.println("总任务数：" + taskCount);
        }, 500, 3000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onStop() {
        // With the default policy, shutdown stops further periodic runs of the printer.
        scheduler.shutdown();
    }

}
