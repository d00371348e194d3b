package com.garneno.wotu.kafka;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Kafka settings under wotu.kafka; the environment is appended to report topics and the brokers
 * are stored on each producer report.
 */
@Data
@ConfigurationProperties(prefix = "wotu.kafka")
public class KafkaProperties implements com.garneno.wotu.mq.kafka.core.config.KafkaProperties {
    private String environment;
    private String brokers;
    private Integer requestTimeoutMs;
    private String ack;
    private Integer retries;
    private Integer batchSize;
    private Integer lingerMs;
    private Integer deliveryTimeoutMs;
    private Integer maxRequestSize;
    private Integer bufferMemory;
    private String autoOffsetReset;
    private Boolean enableAutoCommit;
    private Integer sessionTimeoutMs;
    private Integer fetchMaxBytes;
    private Integer maxPollIntervalMs;
    private Integer maxPollRecords;
}
