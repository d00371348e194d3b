package com.garneno.wotu.kafka;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

/**
 * The KafkaTemplate the modules send their events through; KafkaAutoConfig registers it as the
 * bean "kafkaEventTemplate".
 */
public class KafkaEventTemplate<K, V> extends KafkaTemplate<K, V> {

    public KafkaEventTemplate(ProducerFactory<K, V> producerFactory) {
        super(producerFactory);
    }
}
