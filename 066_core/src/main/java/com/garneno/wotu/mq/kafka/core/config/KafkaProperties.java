/*
 * Declares getter and setter pairs for an environment name, a broker list, and producer and
 * consumer client settings, so that an implementation can be filled from configuration and read
 * when clients are built.
 */
package com.garneno.wotu.mq.kafka.core.config;

public interface KafkaProperties {
    String getEnvironment();

    void setEnvironment(String environment);

    String getBrokers();

    void setBrokers(String brokers);

    /**
     * Every numeric and flag setting uses a boxed type, so an unset value reads as null rather
     * than 0 or false.
     */
    Integer getRequestTimeoutMs();

    void setRequestTimeoutMs(Integer requestTimeoutMs);

    String getAck();

    void setAck(String ack);

    Integer getRetries();

    void setRetries(Integer retries);

    Integer getBatchSize();

    void setBatchSize(Integer batchSize);

    Integer getLingerMs();

    void setLingerMs(Integer lingerMs);

    Integer getDeliveryTimeoutMs();

    void setDeliveryTimeoutMs(Integer deliveryTimeoutMs);

    Integer getMaxRequestSize();

    void setMaxRequestSize(Integer maxRequestSize);

    Integer getBufferMemory();

    void setBufferMemory(Integer bufferMemory);

    String getAutoOffsetReset();

    void setAutoOffsetReset(String autoOffsetReset);

    Boolean getEnableAutoCommit();

    void setEnableAutoCommit(Boolean enableAutoCommit);

    Integer getSessionTimeoutMs();

    void setSessionTimeoutMs(Integer sessionTimeoutMs);

    Integer getFetchMaxBytes();

    void setFetchMaxBytes(Integer fetchMaxBytes);

    Integer getMaxPollIntervalMs();

    void setMaxPollIntervalMs(Integer maxPollIntervalMs);

    Integer getMaxPollRecords();

    void setMaxPollRecords(Integer maxPollRecords);
}
