/*
 * Mutable holder for Kafka consumer settings: broker list, group id, offset-reset policy,
 * auto-commit switch and interval, client id, subscribed topics and poll batch size. It has no
 * logic or defaults, so every field stays null until its setter is called, and each getter hands
 * back exactly what was stored.
 */
package com.garneno.wotu.etl.core.kafkaRetry.config;

import java.util.List;

public class EtlConsumerConfig {
    private List<String> brokers;
    private String groupId;
    private String autoOffsetReset;
    /**
     * Kept as a string rather than a boolean, so whoever reads it must parse it. Null means the
     * setter was never called.
     */
    private String enableAutoCommit;
    private String autoCommitIntervalMs;
    private String clientId;
    private List<String> topics;
    private Integer maxPollRecords;

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getBrokers.
     */
    public void setBrokers(List<String> brokers) {
        this.brokers = brokers;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setAutoOffsetReset(String autoOffsetReset) {
        this.autoOffsetReset = autoOffsetReset;
    }

    public void setEnableAutoCommit(String enableAutoCommit) {
        this.enableAutoCommit = enableAutoCommit;
    }

    public void setAutoCommitIntervalMs(String autoCommitIntervalMs) {
        this.autoCommitIntervalMs = autoCommitIntervalMs;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public void setMaxPollRecords(Integer maxPollRecords) {
        this.maxPollRecords = maxPollRecords;
    }

    public List<String> getBrokers() {
        return brokers;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAutoOffsetReset() {
        return autoOffsetReset;
    }

    public String getEnableAutoCommit() {
        return enableAutoCommit;
    }

    public String getAutoCommitIntervalMs() {
        return autoCommitIntervalMs;
    }

    public String getClientId() {
        return clientId;
    }

    public List<String> getTopics() {
        return topics;
    }

    public Integer getMaxPollRecords() {
        return maxPollRecords;
    }
}
