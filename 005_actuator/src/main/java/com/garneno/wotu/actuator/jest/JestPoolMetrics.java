/*
 * Mutable holder for the Jest pool counts that JestPoolMeter writes and its gauges read, plus the
 * sampling period, which is kept at 10000 ms or more.
 */
package com.garneno.wotu.actuator.jest;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * jest连接池指标，默认每10000毫秒采集一次
 */
@Data
public class JestPoolMetrics {

    private static final Logger log = LoggerFactory.getLogger(JestPoolMetrics.class);

    private int statsIntervalSecondmills = 10000; // 10秒

    private int numActive;

    private int numIdle;

    private int numTotal;

    public int getNumTotal() {
        return numActive + numIdle;
    }


    /**
     * Values below 10000 are logged and ignored: setting 5000 leaves the period at 10000.
     */
    public void setStatsIntervalSecondmills(int v) {
        if (v < 10000) {
            log.error("jest连接池统计间隔最小10000毫秒，且必须大于等于0,old_value:{},setting_value:{}", statsIntervalSecondmills, v);
            return;
        }
        this.statsIntervalSecondmills = v;
    }
}
