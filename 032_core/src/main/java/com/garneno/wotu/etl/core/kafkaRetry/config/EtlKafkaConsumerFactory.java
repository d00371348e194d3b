/*
 * Builds a KafkaConsumer with String keys and values from an EtlConsumerConfig. Brokers and group
 * id are always set, and each optional setting is added only when it is non-null.
 */
package com.garneno.wotu.etl.core.kafkaRetry.config;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

import java.util.Properties;

/**
 * 按 EtlConsumerConfig 建立 KafkaConsumer
 */
public class EtlKafkaConsumerFactory {

    public KafkaConsumer<String, String> buildKafkaConsumer(EtlConsumerConfig config) {
        Properties p = new Properties();
        // Brokers are joined with commas into the bootstrap list, so ["a:9092","b:9092"] becomes
        // "a:9092,b:9092". getBrokers must not be null.
        p.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, String.join(",", config.getBrokers()));
        p.put(ConsumerConfig.GROUP_ID_CONFIG, config.getGroupId());
        putIfSet(p, ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, config.getAutoOffsetReset());
        putIfSet(p, ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, config.getEnableAutoCommit());
        putIfSet(p, ConsumerConfig.AUTO_COMMIT_INTERVAL_MS_CONFIG, config.getAutoCommitIntervalMs());
        putIfSet(p, ConsumerConfig.CLIENT_ID_CONFIG, config.getClientId());
        putIfSet(p, ConsumerConfig.MAX_POLL_RECORDS_CONFIG, config.getMaxPollRecords());
        // Keys and values are both decoded as strings.
        p.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
        p.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
        return new KafkaConsumer<>(p);
    }

    /**
     * Properties is a Hashtable and rejects null values. Skipping unset options also leaves
     * Kafka's defaults in place.
     */
    private static void putIfSet(Properties p, String key, Object value) {
        if (value != null) {
            p.put(key, value);
        }
    }
}
