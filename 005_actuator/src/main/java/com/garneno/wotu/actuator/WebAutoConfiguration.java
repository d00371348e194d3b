/*
 * Registers optional pool and circuit-breaker metrics with the Prometheus registry. Each group is
 * switched on only when its own wotu.actuator.metrics.*.enabled property is exactly true. Dubbo,
 * Jedis (only without Lettuce on the classpath) and Jest each use two beans: a holder carrying the
 * sampled values and the interval, and a starter bean that is created only when the holder exists
 * and receives it. Dubbo gauges are registered here against the holder, while the Jedis and Jest
 * starters are given the registry and register their own. Sentinel gets the registry and a size
 * limit directly.
 */
package com.garneno.wotu.actuator;

import com.garneno.wotu.actuator.dubbo.DubboThreadPoolMetrics;
import com.garneno.wotu.actuator.dubbo.ExecutorMeter;
import com.garneno.wotu.actuator.jedis.JedisPoolMeter;
import com.garneno.wotu.actuator.jedis.JedisThreadPoolMetrics;
import com.garneno.wotu.actuator.jest.JestPoolMeter;
import com.garneno.wotu.actuator.jest.JestPoolMetrics;
import com.garneno.wotu.actuator.sentinel.SentinelMeter;
import com.alibaba.csp.sentinel.slots.block.degrade.circuitbreaker.EventObserverRegistry;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.prometheus.PrometheusMeterRegistry;
import io.searchbox.client.http.JestHttpClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebAutoConfiguration {

    /**
     * Kept as a string and passed unchanged to ExecutorMeter; falls back to 20880 when
     * spring.dubbo.port is unset.
     */
    @Value("${spring.dubbo.port:20880}")
    private String dubboPort;

    //dubbo的统计时间间隔
    @Value("${wotu.actuator.metrics.dubbo.thread-pool.stats-interval-ms:10000}")
    private int dubboThreadPoolStatsIntervalSecondmills;

    //jedis线程池统计间隔
    @Value("${wotu.actuator.metrics.jedis.pool.stats-interval-ms:10000}")
    private int jedisThreadPoolStatsIntervalSecondmills;

    @Value("${wotu.actuator.metrics.jest.pool.stats-interval-ms:10000}")
    private int jestPoolStatsIntervalSecondmills;

    /**
     * Size limit handed straight to SentinelMeter, 2000 unless configured.
     */
    @Value("${wotu.actuator.metrics.sentinel.breaker.metrics-max-size:2000}")
    private int sentinelBreakerMetricsMaxSize;

    /**
     * Shared by the Dubbo gauges built here and by the Jedis, Jest and Sentinel meters.
     */
    @Autowired
    private PrometheusMeterRegistry registry;

    /**
     * A missing property counts as disabled, so Dubbo pool metrics are off unless the flag is set
     * to true.
     */
    @ConditionalOnProperty(prefix = "wotu.actuator.metrics", value = "dubbo.thread-pool.enabled", matchIfMissing = false, havingValue = "true")
    @Bean("dubboExecutorMetrics")
    public DubboThreadPoolMetrics getCostMetrics() {
        // Every gauge below reads this one holder's fields each time Prometheus scrapes; the same
        // object is later handed to ExecutorMeter together with the port.
        DubboThreadPoolMetrics dubboThreadPoolMetrics = new DubboThreadPoolMetrics();
        // The setter ignores anything under 10000 ms, so a configured 5000 leaves the holder at
        // its default of 10000.
        dubboThreadPoolMetrics.setStatsIntervalSecondmills(dubboThreadPoolStatsIntervalSecondmills);

        //dubbo线程池配置参数
        Gauge.builder("dubbo_max_pool_size", dubboThreadPoolMetrics,
                DubboThreadPoolMetrics::getMaximumPoolSize)
                .baseUnit("个").description("dubbo线程池最大数").register(registry);
        Gauge.builder("dubbo_largest_pool_size", dubboThreadPoolMetrics,
                DubboThreadPoolMetrics::getLargestPoolSize)
                .baseUnit("个").description("dubbo线程池最高水位数").register(registry);
        Gauge.builder("dubbo_core_pool_size", dubboThreadPoolMetrics,
                DubboThreadPoolMetrics::getCorePollSize)
                .baseUnit("个").description("dubbo线程池核心线程数").register(registry);

        //dubbo线程池运行参数
        Gauge.builder("dubbo_active_pool_size", dubboThreadPoolMetrics,
                DubboThreadPoolMetrics::getActiviPoolSize)
                .baseUnit("个").description("dubbo线程池活动线程数").register(registry);
        Gauge.builder("dubbo_work_queue_size", dubboThreadPoolMetrics,
                DubboThreadPoolMetrics::getWorkQueueSize)
                .baseUnit("个").description("dubbo工作队列数").register(registry);
        Gauge.builder("dubbo_task_count", dubboThreadPoolMetrics,
                DubboThreadPoolMetrics::getTaskCount)
                .baseUnit("个").description("dubbo总任务数").register(registry);
        Gauge.builder("dubbo_completed_count", dubboThreadPoolMetrics,
                DubboThreadPoolMetrics::getCompletedTaskCount)
                .baseUnit("个").description("dubbo处理完成任务数").register(registry);

        // Returning the holder makes it a bean, which is what allows getDubboExecutorMeter to be
        // created.
        return dubboThreadPoolMetrics;
    }

    //非lettuce的jedis才有
    @Bean("jedisThreadPoolMetrics")
    @ConditionalOnProperty(prefix = "wotu.actuator.metrics", value = "jedis.pool.enabled", matchIfMissing = false, havingValue = "true")
    @ConditionalOnMissingClass(value = "io.lettuce.core.RedisClient")
    public JedisThreadPoolMetrics getJedisThreadPoolMetrics() {
        JedisThreadPoolMetrics jedisThreadPoolMetrics = new JedisThreadPoolMetrics();
        // The same 10000 ms floor applies here; JedisPoolMeter uses the stored value as the period
        // of its sampling task.
        jedisThreadPoolMetrics.setStatsIntervalSecondmills(jedisThreadPoolStatsIntervalSecondmills);
        return jedisThreadPoolMetrics;
    }

    /**
     * The bean condition sees only beans defined so far, so this method must stay below
     * getCostMetrics; without a Dubbo holder bean no starter is created.
     */
    @Bean("dubboExecutorMetricsStarter")
    @ConditionalOnBean(value = {DubboThreadPoolMetrics.class})
    public ExecutorMeter getDubboExecutorMeter(DubboThreadPoolMetrics dubboThreadPoolMetrics) {
        return new ExecutorMeter(dubboPort, dubboThreadPoolMetrics);
    }

    @Bean("jedisThreadPoolMetricsStarter")
    @ConditionalOnBean(value = {JedisThreadPoolMetrics.class})
    public JedisPoolMeter getJedisThreadPoolMeter(JedisThreadPoolMetrics jedisThreadPoolMetrics) {
        // The meter does nothing until the application has started, then registers its own
        // per-node gauges on this registry.
        return new JedisPoolMeter(jedisThreadPoolMetrics, registry);
    }

    /**
     * Requires both the Jest HTTP client on the classpath and jest.pool.enabled set to true.
     */
    @Bean("jestPoolMetrics")
    @ConditionalOnClass(value = {JestHttpClient.class})
    @ConditionalOnProperty(prefix = "wotu.actuator.metrics", value = "jest.pool.enabled", matchIfMissing = false, havingValue = "true")
    public JestPoolMetrics getJestPoolMetrics() {
        JestPoolMetrics jestPoolMetrics = new JestPoolMetrics();
        jestPoolMetrics.setStatsIntervalSecondmills(jestPoolStatsIntervalSecondmills);
        return jestPoolMetrics;
    }

    @Bean("jestPoolMetricsStarter")
    @ConditionalOnBean(value = {JestPoolMetrics.class})
    public JestPoolMeter getJestPoolMeter(JestPoolMetrics jestPoolMetrics) {
        return new JestPoolMeter(jestPoolMetrics, registry);
    }

    /**
     * Requires Sentinel's circuit-breaker observer registry on the classpath and
     * sentinel.breaker.enabled set to true; unlike the pools above, there is no separate holder
     * bean.
     */
    @Bean
    @ConditionalOnClass(EventObserverRegistry.class)
    @ConditionalOnProperty(prefix = "wotu.actuator.metrics", value = "sentinel.breaker.enabled", matchIfMissing = false, havingValue = "true")
    public SentinelMeter prometheusSenRegistry() {
        return new SentinelMeter(registry, sentinelBreakerMetricsMaxSize);
    }
}
