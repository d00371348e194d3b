/*
 * Holds the latest active, idle and waiting connection counts for one Jedis pool, plus the
 * sampling interval. The configured instance contributes only the interval, while the per-node
 * instances carry the counts that the gauges read.
 */
package com.garneno.wotu.actuator.jedis;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class JedisThreadPoolMetrics {
    private static final Logger log = LoggerFactory.getLogger(JedisThreadPoolMetrics.class);

    private int statsIntervalSecondmills = 10000;

    /**
     * Same 10000 ms floor as the Dubbo holder: smaller values, including zero or negatives, are
     * logged and ignored, so they never reach the scheduler.
     */
    public void setStatsIntervalSecondmills(int v) {
        if (v < 10000) {
            log.error("jedis连接池统计间隔最小10000毫秒，且必须大于等于0,old_value:{},setting_value:{}", statsIntervalSecondmills, v);
            return;
        }
        this.statsIntervalSecondmills = v;
    }

    public int getStatsIntervalSecondmills() {
        return statsIntervalSecondmills;
    }

    /**
     * The counts stay 0 until the first sampling run, which comes 60 seconds after startup.
     */
    private int numActive;
    private int numIdle;
    private int numWaiters;

    public int getNumActive() {
        return numActive;
    }

    public int getNumIdle() {
        return numIdle;
    }

    public int getNumWaiters() {
        return numWaiters;
    }

    public void setNumActive(int numActive) {
        this.numActive = numActive;
    }

    public void setNumIdle(int numIdle) {
        this.numIdle = numIdle;
    }

    public void setNumWaiters(int numWaiters) {
        this.numWaiters = numWaiters;
    }
}
