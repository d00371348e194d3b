/*
 * Saves an operation log through OptLogService with a random marker as its description. A plain
 * consumer then reads the collector's Kafka topic until a record containing the marker turns up or
 * a minute passes. The record is parsed as JSON, and its fields show what the collector captured:
 * a fixed description, the method name save, and parameters that carry the marker.
 */
package com.garneno.wotu.oplog.collector;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.log.model.OptLogDTO;
import com.garneno.wotu.log.service.OptLogService;
import com.garneno.wotu.oplog.collector.properties.WotuOpLogCollectorProperties;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class OpLogCollectorTest extends ApplicationTest {
    @Autowired
    OptLogService optLogService;
    @Autowired
    WotuOpLogCollectorProperties properties;

    @Test
    void sysLogCallsReachTheKafkaTopic() {
        String marker = UUID.randomUUID().toString();
        OptLogDTO sent = new OptLogDTO();
        sent.setDescription(marker);
        optLogService.save(sent);

        Properties config = new Properties();
        config.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, properties.getBootstrapServers());
        // A fresh group id each run, with earliest reset, makes the consumer read the topic from
        // its start, so a record written before the subscription is still seen.
        config.put(ConsumerConfig.GROUP_ID_CONFIG, "oplog-" + marker);
        config.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        config.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        config.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        Map<String, Object> found = null;
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(config)) {
            consumer.subscribe(List.of(properties.getTopic()));
            long deadline = System.currentTimeMillis() + 60_000;
            while (found == null && System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    // Other records on the topic are skipped by matching the marker.
                    if (record.value().contains(marker)) {
                        found = YvanUtil.jsonToMap(record.value());
                    }
                }
            }
        }
        // found stays null when the deadline passes without a match.
        assertThat(found).isNotNull();
        assertThat(found.get("description")).isEqualTo("测试日志");
        assertThat(found.get("actionMethod")).isEqualTo("save");
        assertThat((String) found.get("params")).contains(marker);
    }
}
