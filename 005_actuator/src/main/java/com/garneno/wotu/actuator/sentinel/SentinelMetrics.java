/*
 * Per-resource breaker counters read by SentinelMeter's gauges and written under the instance's
 * own lock in its state-change observer.
 */
package com.garneno.wotu.actuator.sentinel;

public class SentinelMetrics {

    private String resourceName;
    /**
     * Defaults to 0, the closed code, so a fresh entry reads as closed before any transition is
     * applied.
     */
    private int currStatus;
    private int countHalfOpenStatus;
    private int countOpenStatus;
    /**
     * Starts at 1 rather than 0, so the first CLOSED transition reports 2.
     */
    private int countClosedStatus = 1;

    /**
     * Set once the four gauges are registered; a fresh entry loaded after eviction starts false,
     * so its gauges are registered again.
     */
    private boolean isPrometheusRegistered;

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public int getCurrStatus() {
        return currStatus;
    }

    public void setCurrStatus(int currStatus) {
        this.currStatus = currStatus;
    }

    public int getCountHalfOpenStatus() {
        return countHalfOpenStatus;
    }

    public void setCountHalfOpenStatus(int countHalfOpenStatus) {
        this.countHalfOpenStatus = countHalfOpenStatus;
    }

    public int getCountOpenStatus() {
        return countOpenStatus;
    }

    public void setCountOpenStatus(int countOpenStatus) {
        this.countOpenStatus = countOpenStatus;
    }

    public int getCountClosedStatus() {
        return countClosedStatus;
    }

    public void setCountClosedStatus(int countClosedStatus) {
        this.countClosedStatus = countClosedStatus;
    }

    public boolean isPrometheusRegistered() {
        return isPrometheusRegistered;
    }

    public void setPrometheusRegistered(boolean prometheusRegistered) {
        isPrometheusRegistered = prometheusRegistered;
    }
}
