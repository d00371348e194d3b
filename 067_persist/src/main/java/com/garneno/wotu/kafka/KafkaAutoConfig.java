/*
 * Supplies two beans to subclasses: a KafkaEventTemplate on the shared producer factory, and a
 * listener container factory for single-record listeners. The class carries no @Configuration
 * itself, so its @Bean methods apply through the subclasses that do.
 */
package com.garneno.wotu.kafka;

import org.springframework.context.annotation.Bean;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.listener.ContainerProperties;

/**
 * 公共 Kafka 配置，由各模块的 @Configuration 继承
 */
public class KafkaAutoConfig {

    @Bean
    public KafkaEventTemplate<Object, Object> kafkaEventTemplate(ProducerFactory<Object, Object> producerFactory) {
        return new KafkaEventTemplate<>(producerFactory);
    }

    /**
     * Listeners that take one record at a time and acknowledge it themselves (Acknowledgment).
     */
    @Bean
    public ConcurrentKafkaListenerContainerFactory<Object, Object> singleContainerFactory(ConsumerFactory<Object, Object> consumerFactory) {
        ConcurrentKafkaListenerContainerFactory<Object, Object> factory = new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(consumerFactory);
        // With MANUAL_IMMEDIATE, a record's offset is committed as soon as the listener calls
        // acknowledge, not batched. A record that is never acknowledged is not committed.
        factory.getContainerProperties().setAckMode(ContainerProperties.AckMode.MANUAL_IMMEDIATE);
        return factory;
    }
}
