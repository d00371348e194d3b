/*
 * Runs one task entity by loading its runner class by name, creating an instance with the
 * no-argument constructor and running it. Afterwards it gives each listener a TaskContext holding
 * the error the run ended with, or null on success.
 */
package com.garneno.wotu.batch.task;

import com.garneno.wotu.batch.ISchedulerListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the entity's LogicRunner, then hands the outcome to every listener.
 */
public class Task implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(Task.class);

    private final TaskEntity entity;
    private final List<ISchedulerListener> listeners;

    public Task(TaskEntity entity, List<ISchedulerListener> listeners) {
        this.entity = entity;
        this.listeners = listeners;
    }

    public String getId() {
        return entity.getId();
    }

    public TaskEntity getEntity() {
        return entity;
    }

    @Override
    public void run() {
        Throwable error = null;
        try {
            // A fresh runner is built per run. A missing class, a missing constructor or a class
            // that is not a LogicRunner fails here and is reported like a runner error.
            LogicRunner runner = (LogicRunner) Class.forName(entity.getRunner()).getDeclaredConstructor().newInstance();
            runner.setEntity(entity);
            runner.run();
        } catch (Throwable e) {
            log.error("task {} failed", entity.getId(), e);
            error = e;
        }
        TaskContext ctx = new TaskContext(this, error);
        for (ISchedulerListener listener : listeners) {
            // Each listener is guarded on its own, so one that throws does not stop the rest.
            try {
                listener.onComplete(ctx);
            } catch (Exception e) {
                log.error("invoke scheduler complete listener error", e);
            }
        }
    }
}
