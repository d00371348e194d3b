/*
 * Producer contract that adds payload-based sending and access to KafkaProperties on top of
 * Spring's KafkaOperations.
 */
package com.garneno.wotu.mq.kafka.core.service;

import com.garneno.wotu.mq.kafka.core.config.KafkaProperties;
import com.garneno.wotu.mq.kafka.core.vo.KafkaProducerPayload;

import java.util.concurrent.CompletableFuture;

import org.springframework.kafka.core.KafkaOperations;
import org.springframework.kafka.support.SendResult;

/**
 * <p>
 * WotuKafkaProducer
 * </p>
 */
public interface WotuKafkaProducer<K, V>
        extends KafkaOperations<K, V> {

    CompletableFuture<SendResult<K, V>> send(KafkaProducerPayload<K, V> payload);

    /**
     * AbstractWotuKafkaProducer leaves this to concrete subclasses.
     */
    KafkaProperties getKafkaProperties();
}
