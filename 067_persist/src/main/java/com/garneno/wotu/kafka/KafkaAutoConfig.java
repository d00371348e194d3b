package com.garneno.wotu.kafka;

import org.springframework.context.annotation.Bean;
import org.springframework.kafka.core.ProducerFactory;

/**
 * 公共 Kafka 配置，由各模块的 @Configuration 继承
 */
public class KafkaAutoConfig {

    @Bean
    public KafkaEventTemplate<Object, Object> kafkaEventTemplate(ProducerFactory<Object, Object> producerFactory) {
        return new KafkaEventTemplate<>(producerFactory);
    }
}
