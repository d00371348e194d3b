package com.garneno.wotu.mq.kafka.persist;

import com.garneno.wotu.kafka.KafkaProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;

/**
 * 持久化模块的 Kafka 配置，沿用公共 Kafka 自动配置
 */
@Configuration
@EnableKafka
@EnableConfigurationProperties({KafkaProperties.class})
public class KafkaAutoConfig extends com.garneno.wotu.kafka.KafkaAutoConfig {
}
