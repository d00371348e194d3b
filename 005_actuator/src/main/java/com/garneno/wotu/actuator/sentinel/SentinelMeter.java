/*
 * Tracks Sentinel circuit breaker state changes per resource and exposes them as Prometheus
 * gauges. afterPropertiesSet must run first: it builds a size-bounded cache of SentinelMetrics
 * keyed by resource name and registers a state-change observer. Each transition loads or reuses
 * the resource's entry, updates its counters and status code under the entry's lock, and registers
 * four tagged gauges the first time. When the cache evicts an entry, its removal listener deletes
 * those four gauges from the registry.
 */
package com.garneno.wotu.actuator.sentinel;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.alibaba.csp.sentinel.slots.block.degrade.circuitbreaker.CircuitBreaker;
import com.alibaba.csp.sentinel.slots.block.degrade.circuitbreaker.EventObserverRegistry;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.prometheus.PrometheusMeterRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class SentinelMeter implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(SentinelMeter.class);

    private PrometheusMeterRegistry registry;

    /**
     * Upper bound on tracked resources; the constructor's metricsMaxSize replaces the 2000
     * default.
     */
    private int cacheSize = 2000;

    private static final String RESOURCE_NAME = "resource_name";

    /**
     * Created in afterPropertiesSet and null before then.
     */
    private LoadingCache<String, SentinelMetrics> sentinelMetricsMap;

    public SentinelMeter(PrometheusMeterRegistry registry, int metricsMaxSize) {
        this.registry = registry;
        this.cacheSize = metricsMaxSize;

    }
    @Override
    public void afterPropertiesSet() throws Exception {
        // At most cacheSize resources are held. Evicted entries have their gauges removed, and the
        // resource's next state change loads a fresh entry with its counts restarted.
        sentinelMetricsMap = CacheBuilder.newBuilder().
                concurrencyLevel(1).
                initialCapacity(cacheSize).
                maximumSize(cacheSize).
                removalListener(new RemovalListener<String, SentinelMetrics>() {
                    @Override
                    public void onRemoval(RemovalNotification<String, SentinelMetrics> notification) {
                        log.info("{} was removed, cause is {}", notification.getKey(), notification.getCause());
                        // Removes every meter with these four names whose resource_name tag
                        // matches the evicted key, so a later registration for that resource
                        // starts from a fresh SentinelMetrics.
                        for (String name : new String[]{"sentinel_breaker_curr_status",
                                "sentinel_breaker_count_closed_status", "sentinel_breaker_count_half_open_status",
                                "sentinel_breaker_count_open_status"}) {
                            registry.find(name).tag(RESOURCE_NAME, notification.getKey()).meters()
                                    .forEach(registry::remove);
                        }
                    }
                }).
                build(new CacheLoader<String, SentinelMetrics>() {
                    @Override
                    public SentinelMetrics load(String key) throws Exception {
                        SentinelMetrics sentinelMetrics = new SentinelMetrics();
                        sentinelMetrics.setResourceName(key);
                        return sentinelMetrics;
                    }
                });

        EventObserverRegistry.getInstance().addStateChangeObserver("breaker-monitor",
                (prevState, newState, rule, snapshotValue) -> {
                    // rule.getResource() is the cache key, so all breakers sharing a resource
                    // update one entry.
                    SentinelMetrics metrics = sentinelMetricsMap.getUnchecked(rule.getResource());
                    // Locking the entry keeps the read-then-increment and the register-once check
                    // consistent when two transitions for the same resource arrive on different
                    // threads.
                    synchronized (metrics) {
                    // Status codes: CLOSED 0, OPEN 1, any other state 2. Example: OPEN, then
                    // HALF_OPEN, then CLOSED on a new resource ends with open 1, half-open 1,
                    // closed 2, status 0.
                    if (newState == CircuitBreaker.State.CLOSED) {
                        metrics.setCountClosedStatus(metrics.getCountClosedStatus() + 1);
                        metrics.setCurrStatus(0);
                    } else if (newState == CircuitBreaker.State.OPEN) {
                        metrics.setCountOpenStatus(metrics.getCountOpenStatus() + 1);
                        metrics.setCurrStatus(1);
                    } else {
                        metrics.setCountHalfOpenStatus(metrics.getCountHalfOpenStatus() + 1);
                        metrics.setCurrStatus(2);
                    }

                    // Gauges appear only after a resource's first transition, so a breaker that
                    // never changes state has no series.
                    if(!metrics.isPrometheusRegistered()){
                        registerPrometheus(metrics);
                        metrics.setPrometheusRegistered(true);
                    }
                    }
                });

        log.info("启动监控sentinel熔断器状态成功");
    }

    /**
     * Registers four gauges tagged with the resource name, each reading a SentinelMetrics getter
     * on every scrape without taking the entry's lock.
     */
    public void registerPrometheus(SentinelMetrics metrics) {
        String reourceName = metrics.getResourceName();
        Gauge.builder("sentinel_breaker_curr_status", metrics, SentinelMetrics::getCurrStatus)
                .baseUnit("")
                .tag(RESOURCE_NAME, reourceName)
                .description("sentineld当前熔断状态0-关闭 1开启 2半开")
                .register(registry);
        Gauge.builder("sentinel_breaker_count_closed_status", metrics, SentinelMetrics::getCountClosedStatus)
                .baseUnit("次")
                .tag(RESOURCE_NAME, reourceName)
                .description("sentinel熔断关闭总次数")
                .register(registry);
        Gauge.builder("sentinel_breaker_count_half_open_status", metrics, SentinelMetrics::getCountHalfOpenStatus)
                .baseUnit("次")
                .tag(RESOURCE_NAME, reourceName)
                .description("sentinel熔断半开启总次数")
                .register(registry);
        Gauge.builder("sentinel_breaker_count_open_status", metrics, SentinelMetrics::getCountOpenStatus)
                .baseUnit("次")
                .tag(RESOURCE_NAME, reourceName)
                .description("sentinel熔断开启总次数")
                .register(registry);
    }


}
