/*
 * Copies the state of the Dubbo provider thread pool bound to one port into a
 * DubboThreadPoolMetrics object on a fixed schedule. Sampling starts when the application-started
 * event arrives, repeats every getStatsIntervalSecondmills milliseconds on one scheduler thread,
 * and stops on destroy. Each run looks the pool up again in Dubbo's DataStore, so a pool created
 * after startup is still picked up.
 */
package com.garneno.wotu.actuator.dubbo;

import com.alibaba.dubbo.common.Constants;
import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.common.store.DataStore;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;

/**
 * Samples the Dubbo provider thread pool of the given port (kept by Dubbo in its DataStore) into
 * the DubboThreadPoolMetrics that the gauges read, every statsIntervalSecondmills.
 */
public class ExecutorMeter implements ApplicationListener<ApplicationStartedEvent>, Runnable, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(ExecutorMeter.class);

    /**
     * A single thread, and a fixed-rate task never runs concurrently with itself, so a slow sample
     * delays the next rather than overlapping it.
     */
    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);

    private final String port;

    private final DubboThreadPoolMetrics metrics;

    public ExecutorMeter(String port, DubboThreadPoolMetrics metrics) {
        this.port = port;
        this.metrics = metrics;
    }

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        log.info("开始采集dubbo线程池信息,port:{}", port);
        // An initial delay of 0 takes the first sample at once. The interval is read as
        // milliseconds, and a value of zero or less makes scheduleAtFixedRate throw.
        executorService.scheduleAtFixedRate(this, 0, metrics.getStatsIntervalSecondmills(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
        try {
            DataStore dataStore = ExtensionLoader.getExtensionLoader(DataStore.class).getDefaultExtension();
            Map<String, Object> executors = dataStore.get(Constants.EXECUTOR_SERVICE_COMPONENT_KEY);
            Object executor = executors.get(port);
            // A missing pool for this port, or one that is not a ThreadPoolExecutor, leaves the
            // metrics unchanged.
            if (!(executor instanceof ThreadPoolExecutor)) {
                return;
            }
            ThreadPoolExecutor tp = (ThreadPoolExecutor) executor;
            metrics.setMaximumPoolSize(tp.getMaximumPoolSize());
            metrics.setLargestPoolSize(tp.getLargestPoolSize());
            metrics.setCorePollSize(tp.getCorePoolSize());
            metrics.setActiviPoolSize(tp.getActiveCount());
            metrics.setWorkQueueSize(tp.getQueue().size());
            metrics.setCompletedTaskCount(tp.getCompletedTaskCount());
            metrics.setTaskCount(tp.getTaskCount());
        } catch (Exception ex) {
            log.warn("dubbo线程池属性获取异常,{}", ex.getMessage());
        }
    }

    @Override
    public void destroy() {
        // shutdownNow also interrupts a sample that is in progress.
        executorService.shutdownNow();
    }
}
