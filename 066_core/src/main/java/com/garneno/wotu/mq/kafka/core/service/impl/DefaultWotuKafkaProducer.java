package com.garneno.wotu.mq.kafka.core.service.impl;

import com.garneno.wotu.mq.kafka.core.config.KafkaProperties;
import com.garneno.wotu.mq.kafka.core.service.AbstractWotuKafkaProducer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.stereotype.Component;

/**
 * The program's WotuKafkaProducer: the producer bean a report names by default
 * ("defaultWotuKafkaProducer"), with brokers and environment from wotu.kafka.
 */
@Component
public class DefaultWotuKafkaProducer extends AbstractWotuKafkaProducer<Object, Object> {

    @Autowired
    private KafkaProperties kafkaProperties;

    public DefaultWotuKafkaProducer(ProducerFactory<Object, Object> producerFactory) {
        super(producerFactory);
    }

    @Override
    public KafkaProperties getKafkaProperties() {
        return kafkaProperties;
    }
}
