/*
 * Holds the settings of a "hermes" extract: key, work limit, Kafka topic, group id, broker list,
 * offset reset, auto-commit settings and client id. Each field can be set through a chained fluent
 * method that returns the same instance or through a plain setter, and both forms write the same
 * field. HermesExtract reads brokers, autoOffsetReset, clientId, groupId and topic to build its
 * consumer.
 */
package com.garneno.wotu.etl.core.datasource.hermes;

import com.garneno.wotu.etl.core.model.Extract;

import java.util.List;

public class HermesExtractDsl implements Extract {
    /**
     * These first five fields are package-private, so code in the same package can reach them
     * directly; the rest are private and can only be reached through the methods below.
     */
    String key;
    Integer workLimit;
    String topic;
    String groupId;
    /**
     * The list is kept as given, with no copy, so later changes to the caller's list show up here.
     */
    List<String> brokers;
    private String autoOffsetReset;
    private String enableAutoCommit;
    private String autoCommitIntervalMs;
    private String clientId;

    @Override
    public String getType() {
        // Fixed type tag that every instance returns, whatever its fields hold.
        return "hermes";
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Each fluent method sets one field and returns this, so calls chain, for example new
     * HermesExtractDsl().topic("t").groupId("g").brokers(list).
     */
    public HermesExtractDsl key(String key) {
        this.key = key;
        return this;
    }

    public HermesExtractDsl workLimit(Integer workLimit) {
        this.workLimit = workLimit;
        return this;
    }

    public HermesExtractDsl topic(String topic) {
        this.topic = topic;
        return this;
    }

    public HermesExtractDsl groupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public HermesExtractDsl brokers(List<String> brokers) {
        this.brokers = brokers;
        return this;
    }

    public HermesExtractDsl autoOffsetReset(String autoOffsetReset) {
        this.autoOffsetReset = autoOffsetReset;
        return this;
    }

    public HermesExtractDsl enableAutoCommit(String enableAutoCommit) {
        this.enableAutoCommit = enableAutoCommit;
        return this;
    }

    public HermesExtractDsl autoCommitIntervalMs(String autoCommitIntervalMs) {
        this.autoCommitIntervalMs = autoCommitIntervalMs;
        return this;
    }

    public HermesExtractDsl clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public Integer getWorkLimit() {
        return workLimit;
    }

    public String getTopic() {
        return topic;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<String> getBrokers() {
        return brokers;
    }

    public String getAutoOffsetReset() {
        // Passed unchanged to EtlConsumerConfig when the consumer is built, so it must be a value
        // that the consumer setup there accepts.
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


    /**
     * These plain setters write the same fields as the fluent methods but return nothing, so they
     * cannot be chained.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setWorkLimit(Integer workLimit) {
        this.workLimit = workLimit;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setBrokers(List<String> brokers) {
        this.brokers = brokers;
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
}
