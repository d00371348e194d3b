/*
 * Lets an entity carry the list of Kafka producer payloads linked to it, read and replaced as a
 * whole through one getter and setter.
 */
package com.garneno.wotu.mq.kafka.core.entity;

import com.garneno.wotu.mq.kafka.core.vo.KafkaProducerPayload;

import java.util.List;

/**
 * entity 与一个kafka消息体存在关联关系
 */
public interface IKafkaProducerPayloadEntity {

    List<KafkaProducerPayload> getKafkaProducerPayloads();

    void setKafkaProducerPayloads(List<KafkaProducerPayload> kafkaProducerPayloads);

}
