/*
 * Exposes the hit, miss, put and eviction counters kept by a ConcurrentMapCacheMetricsWrapper,
 * plus its native cache size, as Micrometer cache meters by filling in the CacheMeterBinder hooks.
 */
package com.garneno.wotu.cache.redis;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tag;
import io.micrometer.core.instrument.binder.cache.CacheMeterBinder;

public class ConcurrentMapCacheMeterBinder extends CacheMeterBinder {

    private final ConcurrentMapCacheMetricsWrapper cache;

    public ConcurrentMapCacheMeterBinder(ConcurrentMapCacheMetricsWrapper cache, Iterable<Tag> enumTags) {
        // The wrapper's own name becomes the cache name on every meter, alongside the given tags.
        super(cache,cache.getName(),  enumTags);
        this.cache = cache;
    }

    @Override
    protected Long size() {
        // The int size is widened to long to fit the boxed return type.
        return (long) this.cache.getNativeCache().size();
    }

    @Override
    protected long hitCount() {
        // Each counter is read from the wrapper when the meter is sampled.
        return this.cache.getHitCount();
    }

    @Override
    protected Long missCount() {
        return this.cache.getMissCount();
    }

    @Override
    protected Long evictionCount() {
        return this.cache.getEvictCount();
    }

    @Override
    protected long putCount() {
        return this.cache.getPutCount();
    }

    @Override
    protected void bindImplementationSpecificMetrics(MeterRegistry registry) {
        // no metrics beyond the common cache ones
    }
}
