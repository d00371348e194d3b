/*
 * Pulls tasks from Redis through RedisTaskStore and runs them on a thread pool, and notifies a
 * shared list of ISchedulerListener objects. The constructor hands its listener list to the store,
 * so every Task that grabTask builds carries the same listeners. Once the application is ready,
 * start raises the pool's core size, begins a 1 ms polling loop, then calls each listener's
 * onStartup. On shutdown, stop ends polling first, then drains the pool, then calls each
 * listener's onStop.
 */
package com.garneno.wotu.batch;

import com.garneno.wotu.batch.task.Task;
import com.garneno.wotu.batch.task.TaskCompleteListener;
import com.garneno.wotu.batch.task.TaskEntity;
import com.garneno.wotu.batch.task.TaskThreadMonitorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class DistributedScheduler {
    private static final Logger log = LoggerFactory.getLogger(DistributedScheduler.class);

    /**
     * A single thread means polling ticks never overlap: with scheduleAtFixedRate, a slow tick
     * delays the next one rather than running beside it.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final List<ISchedulerListener> listeners = new ArrayList<>();
    private RedisTaskStore store;
    private NamedThreadPoolExecutor executor;
    @Value("${wotu.batch.thread:300}")
    private Integer threadCount = 300;
    /**
     * Static, so the flag is shared by every instance in the JVM, and stop never resets it.
     */
    private static boolean isStarted = false;

    @Autowired
    public DistributedScheduler(RedisTaskStore store,
                                TaskCompleteListener taskCompleteListener,
                                TaskThreadMonitorListener taskThreadMonitorListener) {
        // Built with core size 0, no upper limit and an unbounded queue; start() later raises the
        // core size to threadCount.
        executor = new NamedThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        listeners.add(taskCompleteListener);
        listeners.add(taskThreadMonitorListener);
        this.store = store;
        // The store keeps this same list object, so listeners added later through listener() also
        // reach tasks the store builds.
        this.store.listeners = listeners;
    }

    /**
     * A listener added after start() never gets onStartup.
     */
    public DistributedScheduler listener(ISchedulerListener listener) {
        listeners.add(listener);
        store.listeners = listeners;
        return this;
    }

    /**
     * Only enqueues the task in Redis, so any worker polling that slot may run it.
     */
    public DistributedScheduler register(TaskEntity task) {
        store.saveTask(task);
        return this;
    }

    @EventListener(ApplicationReadyEvent.class)
    public void start() {
        if (!isStarted) {
            executor.setCorePoolSize(threadCount);
            scheduleTasks();

            for (ISchedulerListener listener : listeners) {
                try {
                    listener.onStartup(executor);
                } catch (Exception e) {
                    log.error("invoke scheduler startup listener error", e);
                }
            }
            isStarted = true;
        }
    }

    private void scheduleTasks() {
        // First tick after 50 ms, then every 1 ms, with at most one task taken per tick. The catch
        // matters: an exception escaping a periodic task would cancel every later run.
        scheduler.scheduleAtFixedRate(() -> {
            try {
                // No grab while executor.size() is at or above threadCount.
                if (executor.size() < threadCount) {
                    Task task = store.grabTask();
                    if (task != null) {
                        executor.submit(task);
                    }
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }, 50, 1, TimeUnit.MILLISECONDS);
    }

    @PreDestroy
    public void stop() {
        // Polling stops before the pool shuts down, so no task is submitted to a pool that is
        // closing. The wait is 1 s, and an interrupt is ignored.
        scheduler.shutdown();
        try {
            scheduler.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {

        }

        executor.shutdown();
        try {
            // After 10 s the scheduler gives up waiting, logs a warning and goes on to notify the
            // listeners.
            if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                log.warn("work is not complete while stopping scheduler");
            }
        } catch (InterruptedException e) {
        }

        // Listeners run last: TaskCompleteListener frees this host's slot claim, and
        // TaskThreadMonitorListener stops its printer.
        for (ISchedulerListener listener : listeners) {
            try {
                listener.onStop();
            } catch (Exception e) {
                log.error("invoke scheduler stop listener error", e);
            }
        }
    }
}
