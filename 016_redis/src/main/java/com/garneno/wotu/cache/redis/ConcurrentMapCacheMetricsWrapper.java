/*
 * Increments a counter in each overridden operation, then defers to ConcurrentMapCache. The
 * counters only grow; nothing resets them.
 */
package com.garneno.wotu.cache.redis;

import java.util.concurrent.atomic.LongAdder;

import org.springframework.cache.concurrent.ConcurrentMapCache;

/**
 * A ConcurrentMapCache that counts its hits, misses, puts and evictions for
 * ConcurrentMapCacheMeterBinder.
 */
public class ConcurrentMapCacheMetricsWrapper extends ConcurrentMapCache {
    /**
     * LongAdder keeps increments cheap under contention. A sum read while other threads update may
     * lag slightly.
     */
    private final LongAdder hitCount = new LongAdder();
    private final LongAdder missCount = new LongAdder();
    private final LongAdder putCount = new LongAdder();
    private final LongAdder evictCount = new LongAdder();

    public ConcurrentMapCacheMetricsWrapper(String name) {
        super(name);
    }

    @Override
    protected Object lookup(Object key) {
        // A cached null is stored as a marker object and so counts as a hit; only an absent key
        // counts as a miss.
        Object value = super.lookup(key);
        (value == null ? missCount : hitCount).increment();
        return value;
    }

    @Override
    public void put(Object key, Object value) {
        putCount.increment();
        super.put(key, value);
    }

    @Override
    public void evict(Object key) {
        // Counted whether or not the key was present. putIfAbsent and clear are not overridden, so
        // they are not counted.
        evictCount.increment();
        super.evict(key);
    }

    public long getHitCount() {
        return hitCount.sum();
    }

    public long getMissCount() {
        return missCount.sum();
    }

    public long getPutCount() {
        return putCount.sum();
    }

    public long getEvictCount() {
        return evictCount.sum();
    }
}
