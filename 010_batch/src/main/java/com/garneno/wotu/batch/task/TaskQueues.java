/*
 * Name parts for Redis keys: task, processing and finished lists, plus the slot-claim Schedule
 * hash.
 */
package com.garneno.wotu.batch.task;

public class TaskQueues {
    public static final String Task = "Task";
    public static final String TaskProcess = "TaskProcess";
    public static final String TaskFin = "TaskFin";
    public static final String Schedule = "Schedule";
    public static final String Worker = "Worker";
}
