/*
 * Kafka template base that sends a KafkaProducerPayload as a record to the report's topic. It tags
 * the record with the report's unique key and scene as headers, and installs the injected report
 * listener so send outcomes reach it.
 */
package com.garneno.wotu.mq.kafka.core.service;

import com.garneno.wotu.mq.kafka.core.listener.DefaultKafkaReportProducerListener;
import com.garneno.wotu.mq.kafka.core.vo.KafkaProducerPayload;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.support.SendResult;

/**
 * <p>
 * AbstractWotuKafkaProducer
 * </p>
 */
public abstract class AbstractWotuKafkaProducer<K, V>
        extends KafkaTemplate<K, V>
        implements InitializingBean, WotuKafkaProducer<K, V> {

    @Autowired
    protected DefaultKafkaReportProducerListener listener;

    public AbstractWotuKafkaProducer(ProducerFactory producerFactory) {
        super(producerFactory);
    }

    @Override
    public CompletableFuture<SendResult<K, V>> send(KafkaProducerPayload<K, V> payload) {
        ProducerRecord<K, V> record = new ProducerRecord<>(
                payload.getReport().getTopic(),
                payload.getKey(),
                payload.getData()
        );
        // Header values are the UTF-8 bytes of the report fields. A null unique key or scene
        // throws NullPointerException here, before anything is sent.
        record.headers().add(
                new RecordHeader("jzt_kafka_unique_key",
                        payload.getReport().getUniqueKey().getBytes(StandardCharsets.UTF_8))
        );
        record.headers().add(
                new RecordHeader("jzt_kafka_scene",
                        payload.getReport().getScene().getBytes(StandardCharsets.UTF_8))
        );
        // The parent send returns a ListenableFuture; completable() adapts it to the
        // CompletableFuture this interface promises.
        return super.send(record).completable();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The listener is set here rather than in the constructor because the @Autowired field is
        // still null while the constructor runs.
        this.setProducerListener(listener);
    }
}
