/*
 * A process-wide counter kept in a static AtomicLong, so concurrent callers each get a distinct
 * next value from incExecuteCount.
 */
package com.garneno.wotu.es;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the searches sent to Elasticsearch.
 */
public class EsStat {

    private static final AtomicLong EXECUTE_COUNT = new AtomicLong();

    public static long incExecuteCount() {
        return EXECUTE_COUNT.incrementAndGet();
    }

    public static long getExecuteCount() {
        return EXECUTE_COUNT.get();
    }
}
