package com.garneno.wotu.batch.task;

/**
 * The finished task and the error it ended with, null on success.
 */
public class TaskContext {
    private final Task task;
    private final Throwable error;

    public TaskContext(Task task, Throwable error) {
        this.task = task;
        this.error = error;
    }

    public Task task() {
        return task;
    }

    public Throwable error() {
        return error;
    }
}
