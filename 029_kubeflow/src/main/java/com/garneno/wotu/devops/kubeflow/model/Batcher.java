/*
 * Holds three optional batching settings. They are Integer, so null means not set, which is
 * distinct from zero.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class Batcher {
    private Integer maxBatchSize;
    private Integer maxLatency;
    private Integer timeout;

    public Integer getMaxBatchSize() {
        return maxBatchSize;
    }

    public Integer getMaxLatency() {
        return maxLatency;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setMaxBatchSize(Integer maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public void setMaxLatency(Integer maxLatency) {
        this.maxLatency = maxLatency;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
}
