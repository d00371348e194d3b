/*
 * Gathers one outgoing message's key, payload, routing and bookkeeping fields through chained
 * setters, then build turns them into a new KafkaProducerReport. The producer bean named by
 * setProducerBean supplies the broker list and the topic's environment suffix at build time, so it
 * has to be set before build. Key and data are stored as JSON together with their runtime class
 * names, which lets the sending service rebuild them later.
 */
package com.garneno.wotu.mq.kafka.core.service.impl;

import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.data.enclosure.SpringUtil;
import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReport;
import com.garneno.wotu.mq.kafka.core.service.KafkaProducerReportBuilder;
import com.garneno.wotu.mq.kafka.core.service.WotuKafkaProducer;

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh builder, because every instance holds the state of one
 * message.
 */
@Service
@Primary
@Scope("prototype")
public class DefaultKafkaProducerReportBuilderImpl<K, V> implements KafkaProducerReportBuilder<K, V> {

    /** 消息话题的 key */
    private K key;

    /** 消息话题的数据 */
    private V data;

    /** 生产者 bean */
    private String producerBean;

    /**
     * The key's runtime class name, captured by setKey;
     * DefaultKafkaProducerReportServiceImpl.sendMessage passes it to Class.forName to turn the
     * stored JSON back into a key object.
     */
    private String keyType;

    /**
     * The data's runtime class name, captured by setData and used the same way to rebuild the
     * message body.
     */
    private String dataType;

    /** 业务场景 */
    private String scene;

    /** 唯一键 */
    private String uniqueKey;

    /** 话题 */
    private String topic;

    /** 是否拼接配置的环境变量 */
    private boolean topicWithEnv = true;

    /** 发送延迟时长 (秒) */
    private long delaySec = 0;

    @Override
    public KafkaProducerReportBuilder<K, V> setKey(K key) {
        this.key = key;
        // The key must not be null, because its class is read here.
        this.keyType = key.getClass().getTypeName();
        return this;
    }

    @Override
    public K getKey() {
        return this.key;
    }

    @Override
    public KafkaProducerReportBuilder<K, V> setData(V data) {
        this.data = data;
        // Data must not be null for the same reason.
        this.dataType = data.getClass().getTypeName();
        return this;
    }

    @Override
    public V getData() {
        return this.data;
    }

    @Override
    public KafkaProducerReportBuilder<K, V> setProducerBean(String producerBean) {
        this.producerBean = producerBean;
        return this;
    }

    @Override
    public String getProducerBean() {
        return this.producerBean;
    }

    @Override
    public KafkaProducerReportBuilder<K, V> setScene(String scene) {
        this.scene = scene;
        return this;
    }

    @Override
    public KafkaProducerReportBuilder<K, V> setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
        return this;
    }

    @Override
    public KafkaProducerReportBuilder<K, V> setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    @Override
    public KafkaProducerReportBuilder<K, V> setTopicWithEnv(boolean topicWithEnv) {
        this.topicWithEnv = topicWithEnv;
        return this;
    }

    @Override
    public KafkaProducerReportBuilder<K, V> setDelay(long delaySec) {
        this.delaySec = delaySec;
        return this;
    }

    @Override
    public long getDelay() {
        return this.delaySec;
    }

    @Override
    public KafkaProducerReport build() {

        KafkaProducerReport report = new KafkaProducerReport();

        // Looked up by name at build time; both the broker list and the environment suffix come
        // from its Kafka properties.
        WotuKafkaProducer producer = SpringUtil.getBean(this.producerBean, WotuKafkaProducer.class);
        report.setBroker(producer.getKafkaProperties().getBrokers());
        report.setKey(YvanUtil.toJson(this.key));
        report.setKeyType(this.keyType);
        report.setMessage(YvanUtil.toJson(this.data));
        report.setMessageType(this.dataType);
        if (this.topicWithEnv) {
            // For example, topic order with environment test becomes order-test.
            report.setTopic(this.topic + "-" + producer.getKafkaProperties().getEnvironment());
        } else {
            report.setTopic(this.topic);
        }
        report.setProducerBean(this.producerBean);
        report.setScene(this.scene);
        report.setUniqueKey(this.uniqueKey);
        // Stays 0 unless setDelay was called.
        report.setDelaySec(this.delaySec);
        return report;
    }
}
