/*
 * Shared string constants naming the unique-key and scene entries of a message.
 */
package com.garneno.wotu.mq.kafka.core.vo;

public interface MessageHeader {
    String UNIQUEKEY="jzt_kafka_unique_key";
    String SCENE="jzt_kafka_scene";
}
