/*
 * Declares Kafka client settings as abstract getter and setter pairs: a scene name, a producer
 * bean name, the broker list, producer send and batching limits, and consumer offset, commit and
 * polling settings. Each concrete subclass supplies the storage, so code typed against this class
 * can read and write these values without knowing which subclass holds them.
 */
package com.garneno.wotu.mq.kafka.core.config;

public abstract class AbstractKafkaProperties {
    public abstract String getScene();
    public abstract void setScene(String scene);
    public abstract String getProducerBean();

    public abstract void setProducerBean(String producerBean);
    // broker 列表
    public abstract String getBrokers();

    /**
     * broker 列表
     */
    public abstract void setBrokers(String brokers);

    /**
     * Numeric settings use boxed Integer, so an implementation may return null for a value it
     * leaves unset.
     */
    public abstract Integer getRequestTimeoutMs();

    public abstract void setRequestTimeoutMs(Integer requestTimeoutMs);

    public abstract String getAck();

    public abstract void setAck(String ack);

    public abstract Integer getRetries();

    public abstract void setRetries(Integer retries);

    public abstract Integer getBatchSize();

    public abstract void setBatchSize(Integer batchSize);

    public abstract Integer getLingerMs();

    public abstract void setLingerMs(Integer lingerMs);

    public abstract Integer getDeliveryTimeoutMs();

    public abstract void setDeliveryTimeoutMs(Integer deliveryTimeoutMs);

    public abstract Integer getMaxRequestSize();

    public abstract void setMaxRequestSize(Integer maxRequestSize);

    public abstract Integer getBufferMemory();

    public abstract void setBufferMemory(Integer bufferMemory);

    /**
     * From here on the accessors hold consumer-side settings, while those from request timeout to
     * buffer memory concern sending.
     */
    public abstract String getAutoOffsetReset();

    public abstract void setAutoOffsetReset(String autoOffsetReset);

    /**
     * Boxed Boolean allows three states, so null stays distinct from false.
     */
    public abstract Boolean getEnableAutoCommit();

    public abstract void setEnableAutoCommit(Boolean enableAutoCommit);

    public abstract Integer getSessionTimeoutMs();

    public abstract void setSessionTimeoutMs(Integer sessionTimeoutMs);

    public abstract Integer getFetchMaxBytes();

    public abstract void setFetchMaxBytes(Integer fetchMaxBytes);

    public abstract Integer getMaxPollIntervalMs();

    public abstract void setMaxPollIntervalMs(Integer maxPollIntervalMs);


}
