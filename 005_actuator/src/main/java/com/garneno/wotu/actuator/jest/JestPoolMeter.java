/*
 * Publishes Prometheus gauges for the Jest Elasticsearch client's HTTP connection pool. On
 * application start, onApplicationEvent fetches the esFactory bean, handleJestHttpClient follows
 * private fields down to the pool's leased and available collections, and registry binds three
 * gauges to the shared JestPoolMetrics. A single-thread scheduler then copies the collection sizes
 * into that holder at a fixed rate until the context closes or a read fails.
 */
package com.garneno.wotu.actuator.jest;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.prometheus.PrometheusMeterRegistry;
import io.searchbox.client.http.JestHttpClient;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.pool.AbstractConnPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;

public class JestPoolMeter implements ApplicationListener<ApplicationStartedEvent> {
    private static final Logger log = LoggerFactory.getLogger(JestPoolMeter.class);

    /**
     * One sampler thread; once it is shut down, the gauges keep reporting the last values written.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    private JestPoolMetrics jestPoolMetrics;
    private PrometheusMeterRegistry registry;

    private JestHttpClient jestHttpClient;
    /**
     * Cached by handleJestHttpClient and null until it succeeds, which is why sampling starts only
     * after it returns true.
     */
    private AbstractConnPool connPool;
    private Field leasedField;
    private Field availableField;

    public JestPoolMeter(JestPoolMetrics jestPoolMetrics, PrometheusMeterRegistry registry) {
        this.jestPoolMetrics = jestPoolMetrics;
        this.registry = registry;
    }

    /**
     * getDeclaredField sees only fields declared on the exact runtime class, so a different client
     * or manager class makes a lookup throw and the method return false. A null factory returns
     * true without setting anything.
     */
    public boolean handleJestHttpClient(Object esFactory) {
        if (esFactory != null) {
            try {
                Field f = esFactory.getClass().getDeclaredField("client");
                f.setAccessible(true);

                // 获取Jest的Client
                jestHttpClient = (JestHttpClient) f.get(esFactory);

                // 获取poolingConnManager
                CloseableHttpClient httpClient = jestHttpClient.getHttpClient();
                Field connManagerField = httpClient.getClass().getDeclaredField("connManager");
                connManagerField.setAccessible(true);
                PoolingHttpClientConnectionManager connectionManager = (PoolingHttpClientConnectionManager) connManagerField.get(httpClient);

                // 获取连接池
                Field poolField = connectionManager.getClass().getDeclaredField("pool");
                poolField.setAccessible(true);
                connPool = (AbstractConnPool) poolField.get(connectionManager);

                leasedField = AbstractConnPool.class.getDeclaredField("leased");
                leasedField.setAccessible(true);
                availableField = AbstractConnPool.class.getDeclaredField("available");
                availableField.setAccessible(true);
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    public void registry() {
        // Gauges read the holder on each scrape, so values lag the pool by up to one sampling
        // period.
        Gauge.builder("jest_num_active", jestPoolMetrics, JestPoolMetrics::getNumActive).baseUnit("个").description("ES活跃连接数").register(registry);
        Gauge.builder("jest_num_idle", jestPoolMetrics, JestPoolMetrics::getNumIdle).baseUnit("个").description("ES空闲连接数").register(registry);
        Gauge.builder("jest_num_total", jestPoolMetrics, JestPoolMetrics::getNumTotal).baseUnit("个").description("ES总连接数").register(registry);
    }

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        try {
            // A missing bean makes getBean throw rather than return null; the outer catch only
            // logs it.
            Object esFactory = event.getApplicationContext().getBean("esFactory");
            if (esFactory == null) {
                return;
            }
            if (!handleJestHttpClient(esFactory)) {
                return;
            }

            registry();

            log.info("开始采集jest连接池信息");
            // The listener receives every event and acts only on ContextClosedEvent.
            event.getApplicationContext().addApplicationListener((ApplicationListener<ApplicationEvent>) closed -> {
                if (closed instanceof ContextClosedEvent) {
                    executorService.shutdownNow();
                }
            });
            // First sample after 60000 ms, then every statsIntervalSecondmills ms as read here:
            // with the default 10000, samples land at 60 s, 70 s, 80 s, and later setter calls
            // leave the period unchanged.
            executorService.scheduleAtFixedRate(() -> {
                try {
                    // Active counts leased connections, idle counts available ones.
                    Collection collection = (Collection) leasedField.get(connPool);
                    jestPoolMetrics.setNumActive(collection.size());
                    collection = (Collection) availableField.get(connPool);
                    jestPoolMetrics.setNumIdle(collection.size());
                    jestPoolMetrics.setNumTotal(jestPoolMetrics.getNumActive() + jestPoolMetrics.getNumIdle());
                } catch (Exception ex) {
                    // Any read or cast failure ends sampling for good instead of retrying.
                    log.error("获取jest连接池指标异常:{},退出监控", ex.getMessage());
                    executorService.shutdownNow();
                }
            }, 60000, jestPoolMetrics.getStatsIntervalSecondmills(), TimeUnit.MILLISECONDS);

        } catch (Exception ex) {
            log.error("启动jest连接池监控异常,{}", ex.getMessage());
        }
    }
}
