/*
 * Mutable holder for Kafka settings: a prefix, producer tuning values, an offset-reset policy and
 * ack setting, the names of the retry and dead-letter topics, and a retry key. Nothing here
 * validates a value or sets a default. The numeric fields are boxed Integers, so an unset field
 * reads as null, and unboxing it to an int throws NullPointerException.
 */
package com.garneno.wotu.etl.core.kafkaRetry.config;

import java.util.List;

/**
 * kafka 配置信息
 *
 */
public class KafkaProperties {

    private String prefix;
    /**
     * Producer配置
     */
    private List<String> brokers;
    /**
     * Boxed so that a missing setting can be told apart from zero. Callers must null-check these
     * producer values before using them as ints.
     */
    private Integer retries;
    private Integer maxRequestSize;
    private Integer batchSize;
    private Integer lingerMs;
    private Integer bufferMemory;
    private Integer requestTimeout;
    /**
     * Consumer配置
     */
    private String autoOffsetReset;
    private String ack;
    /**
     * 重试topic
     */
    private String retryTopic;

    /**
     * Dead-letter topic name, held beside retryTopic. The retry service in this package reads its
     * retry and dead-letter topic names from ZookeeperService.ENV_MAP, not from this class.
     */
    private String dltTopic;

    private String retryKey;

    public String getPrefix() {
        return prefix;
    }

    public List<String> getBrokers() {
        return brokers;
    }

    public Integer getRetries() {
        return retries;
    }

    public Integer getMaxRequestSize() {
        return maxRequestSize;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public Integer getLingerMs() {
        return lingerMs;
    }

    public Integer getBufferMemory() {
        return bufferMemory;
    }

    public Integer getRequestTimeout() {
        return requestTimeout;
    }

    public String getAutoOffsetReset() {
        return autoOffsetReset;
    }

    public String getAck() {
        return ack;
    }

    public String getRetryTopic() {
        return retryTopic;
    }

    public String getDltTopic() {
        return dltTopic;
    }

    public String getRetryKey() {
        return retryKey;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Keeps the caller's list reference as it is, so changes the caller makes later are visible
     * here.
     */
    public void setBrokers(List<String> brokers) {
        this.brokers = brokers;
    }

    public void setRetries(Integer retries) {
        this.retries = retries;
    }

    public void setMaxRequestSize(Integer maxRequestSize) {
        this.maxRequestSize = maxRequestSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public void setLingerMs(Integer lingerMs) {
        this.lingerMs = lingerMs;
    }

    public void setBufferMemory(Integer bufferMemory) {
        this.bufferMemory = bufferMemory;
    }

    public void setRequestTimeout(Integer requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public void setAutoOffsetReset(String autoOffsetReset) {
        this.autoOffsetReset = autoOffsetReset;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public void setRetryTopic(String retryTopic) {
        this.retryTopic = retryTopic;
    }

    public void setDltTopic(String dltTopic) {
        this.dltTopic = dltTopic;
    }

    public void setRetryKey(String retryKey) {
        this.retryKey = retryKey;
    }
}
