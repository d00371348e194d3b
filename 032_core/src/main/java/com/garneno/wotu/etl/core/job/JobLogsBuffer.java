/*
 * Ring buffer that keeps the latest capacity items. Every method synchronizes on the buffer.
 */
package com.garneno.wotu.etl.core.job;

import java.util.ArrayList;
import java.util.List;

/**
 * 定长环形缓冲, 只保留最近 capacity 条
 */
public class JobLogsBuffer<T> {
    private final Object[] items;
    private long lastIndex = -1;

    public JobLogsBuffer(int capacity) {
        this.items = new Object[capacity];
    }

    public synchronized void add(T item) {
        lastIndex++;
        // lastIndex counts every add since the last reset. With capacity 3, the fourth add (index
        // 3) overwrites slot 0.
        items[(int) (lastIndex % items.length)] = item;
    }

    public synchronized void reset() {
        java.util.Arrays.fill(items, null);
        lastIndex = -1;
    }

    public synchronized long getLastIndex() {
        return lastIndex;
    }

    @SuppressWarnings("unchecked")
    public synchronized List<T> getItems() {
        List<T> list = new ArrayList<>();
        // Walks from the oldest retained index to the newest. After 5 adds at capacity 3, indices
        // 2..4 read slots 2, 0 and 1.
        for (long i = Math.max(0, lastIndex - items.length + 1); i <= lastIndex; i++) {
            list.add((T) items[(int) (i % items.length)]);
        }
        return list;
    }
}
