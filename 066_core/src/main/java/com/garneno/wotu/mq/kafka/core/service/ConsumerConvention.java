/*
 * Contract a Kafka consumer bean implements so that each received record can be turned into a
 * KafkaConsumerReport and then consumed from that report. Implementers supply the scene and unique
 * key. The default methods fill in the key, value, their types, broker, topic, partition, offset
 * and the consumer bean name, all taken from the record or the Spring context.
 */
package com.garneno.wotu.mq.kafka.core.service;

import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.data.enclosure.SpringUtil;
import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport;

import java.text.MessageFormat;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;

/**
 * <p>
 * Consumer消息消费约定接口
 * </p>
 */
public interface ConsumerConvention<K,V> {

    String buildScene();

    String buildUniqueKey(ConsumerRecord<K,V> message);

    default String buildBroker(String containerFactory) {
        // containerFactory must name a ConcurrentKafkaListenerContainerFactory bean.
        ConcurrentKafkaListenerContainerFactory kafkaListenerContainerFactory =
                SpringUtil.getBean(containerFactory, ConcurrentKafkaListenerContainerFactory.class);
        // Reads bootstrap.servers from the factory's consumer config. If that value is a List,
        // toString renders it as "[a, b]".
        Object broker = kafkaListenerContainerFactory.getConsumerFactory().getConfigurationProperties().get("bootstrap.servers");
        if (broker == null) {
            return null;
        }
        return broker.toString();
    }

    default KafkaConsumerReport buildKafkaConsumerReport(String containerFactory, ConsumerRecord<K,V> message) {
        // Fails when no bean of this class is registered. If several are, the first name returned
        // is recorded.
        String[] beanNames = SpringUtil.getApplicationContext().getBeanNamesForType(this.getClass());
        if (beanNames.length == 0) {
            throw new RuntimeException(MessageFormat.format("未找到对应服务。{0}", this.getClass().getTypeName()));
        }
        String beanName = beanNames[0];
        String keyType, key;
        // A null key has no runtime class, so java.lang.Object is recorded as its type and the
        // text "null" as its value; the value branch below does the same.
        if (null == message.key()) {
            keyType = Object.class.getTypeName();
            key = "null";
        } else {
            keyType = message.key().getClass().getTypeName();
            key = YvanUtil.toJson(message.key());
        }
        String valueType, value;
        if (null == message.value()) {
            valueType = Object.class.getTypeName();
            value = "null";
        } else {
            valueType = message.value().getClass().getTypeName();
            value = YvanUtil.toJson(message.value());
        }
        KafkaConsumerReport report = new KafkaConsumerReport();
        report.setKeyType(keyType);
        report.setKey(key);
        report.setMessageType(valueType);
        report.setMessage(value);
        report.setScene(buildScene());
        report.setUniqueKey(buildUniqueKey(message));
        // Performs a bean lookup on every call, so a missing factory bean fails the whole report
        // build.
        report.setBroker(buildBroker(containerFactory));
        report.setTopic(message.topic());
        report.setPartition(message.partition());
        report.setOffset(message.offset());
        report.setConsumerBean(beanName);
        return report;
    }

    /**
     * consume
     */
    void consume(KafkaConsumerReport report);
}
