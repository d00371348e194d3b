/*
 * Wraps a TaskBase for consumers of the Delayed interface, such as a DelayQueue: the due time is
 * fixed at construction, getDelay counts down to it, and ordering follows that remaining delay.
 */
package com.garneno.wotu.ex.delayqueue;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A task in the delay queue: it falls due delayMs after it was made; getExpire() is that moment
 * in epoch milliseconds.
 */
public class DelayTask implements Delayed {
    private final TaskBase data;
    private final long expire;

    public DelayTask(TaskBase data, long delayMs) {
        this.data = data;
        // The clock is read once here, so delayMs 5000 made at time 1000 gives expire 6000; a zero
        // or negative delay makes the task due at once.
        this.expire = System.currentTimeMillis() + delayMs;
    }

    public TaskBase getData() {
        return data;
    }

    public long getExpire() {
        return expire;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(expire - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        // Both delays are measured against the current time, so a task with an earlier expire
        // sorts first.
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only the task's type and key text and ignore expire, so two
        // waits for the same task count as equal.
        return o instanceof DelayTask && data.toString().equals(((DelayTask) o).data.toString());
    }

    @Override
    public int hashCode() {
        return data.toString().hashCode();
    }

    @Override
    public String toString() {
        return data + "@" + expire;
    }
}
