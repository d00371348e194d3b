package com.garneno.wotu.mq.kafka.core.service;

import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReport;

/**
 * <p>
 * KafkaProducer报告构建器
 * </p>
 */
public interface KafkaProducerReportBuilder<K,V> {

    /**
     * Setters return the builder so calls can be chained. build() turns the collected values into
     * a producer report.
     */
    KafkaProducerReportBuilder<K,V> setKey(K key);

    K getKey();

    KafkaProducerReportBuilder<K,V> setData(V data);

    V getData();

    /**
     * <p>
     * 延迟发送
     * </p>
     *
     * @param delay 延迟时长
     */
    KafkaProducerReportBuilder<K,V> setDelay(long delay);

    /**
     * 定义延迟
     *
     * @return long
     */
    long getDelay();

    /**
     * 生产者所在的bean名称
     *
     * @param producerBean bean名称
     */
    KafkaProducerReportBuilder<K,V> setProducerBean(String producerBean);

    String getProducerBean();

    /**
     * <p>
     * 场景
     * </p>
     *
     * @param scene 场景
     */
    KafkaProducerReportBuilder<K,V> setScene(String scene);

    /**
     * <p>
     * 唯一id
     * </p>
     *
     * @param uniqueKey 唯一id
     */
    KafkaProducerReportBuilder<K,V> setUniqueKey(String uniqueKey);

    /**
     * Topic
     *
     * @param topic Topic
     */
    KafkaProducerReportBuilder<K,V> setTopic(String topic);

    /**
     * 是否加上环境
     */
    KafkaProducerReportBuilder<K,V> setTopicWithEnv(boolean topicWithEnv);

    /**
     * build
     *
     * @return KafkaProducerReport
     */
    KafkaProducerReport build();


}
