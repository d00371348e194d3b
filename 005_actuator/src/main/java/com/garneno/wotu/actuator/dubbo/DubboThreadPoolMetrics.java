/*
 * Mutable holder for one snapshot of a Dubbo thread pool: configured sizes, live thread and queue
 * counts, and task totals, plus the refresh interval. Lombok supplies the getters that the
 * auto-configuration's gauges read on every scrape, and the explicit setters below are how new
 * values get in.
 */
package com.garneno.wotu.actuator.dubbo;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@NoArgsConstructor
public class DubboThreadPoolMetrics {
    private static final Logger log = LoggerFactory.getLogger(DubboThreadPoolMetrics.class);

    private int statsIntervalSecondmills = 10000;

    /**
     * Values under 10000 ms are refused: the current and requested values are logged and the old
     * one is kept. For example, 9999 is dropped while 15000 is stored.
     */
    public void setStatsIntervalSecondmills(int v) {
        if (v < 10000) {
            log.error("dubbo线程统计间隔最小10000毫秒，且必须大于等于0,old_value:{},setting_value:{}", statsIntervalSecondmills, v);
            return;
        }
        this.statsIntervalSecondmills = v;
    }

    /**
     * Replaces the Lombok-generated version and leaves out the interval, so only the pool figures
     * are printed.
     */
    @Override
    public String toString() {
        return "DubboThreadPoolMetrics{" +
                "maximumPoolSize=" + maximumPoolSize +
                ", largestPoolSize=" + largestPoolSize +
                ", corePollSize=" + corePollSize +
                ", activiPoolSize=" + activiPoolSize +
                ", workQueueSize=" + workQueueSize +
                ", completedTaskCount=" + completedTaskCount +
                ", taskCount=" + taskCount +
                '}';
    }

    private int maximumPoolSize;
    private int largestPoolSize;
    private int corePollSize;
    private int activiPoolSize;
    private int workQueueSize;
    private long completedTaskCount;
    private long taskCount;

    public void setMaximumPoolSize(int maximumPoolSize) {
        this.maximumPoolSize = maximumPoolSize;
    }

    public void setLargestPoolSize(int largestPoolSize) {
        this.largestPoolSize = largestPoolSize;
    }

    public void setCorePollSize(int corePollSize) {
        this.corePollSize = corePollSize;
    }

    public void setActiviPoolSize(int activiPoolSize) {
        this.activiPoolSize = activiPoolSize;
    }

    public void setWorkQueueSize(int workQueueSize) {
        this.workQueueSize = workQueueSize;
    }

    public void setCompletedTaskCount(long completedTaskCount) {
        this.completedTaskCount = completedTaskCount;
    }

    public void setTaskCount(long taskCount) {
        this.taskCount = taskCount;
    }
}
