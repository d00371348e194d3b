/*
 * Binds the wotu.oplog-collector.* settings: an enable flag, the Kafka bootstrap servers (default
 * localhost:9092) and the topic (default wotu-oplog).
 */
package com.garneno.wotu.oplog.collector.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 操作日志收集：日志发往的 Kafka 地址和 topic
 */
@Data
@ConfigurationProperties(prefix = "wotu.oplog-collector")
public class WotuOpLogCollectorProperties {

    private boolean enable;

    private String bootstrapServers = "localhost:9092";

    private String topic = "wotu-oplog";
}
