/*
 * Sends operation logs to Kafka as JSON strings through one producer, which is built from the
 * collector properties and closed together with the bean.
 */
package com.garneno.wotu.oplog.collector.kafka;

import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.log.model.OptLogDTO;
import com.garneno.wotu.oplog.collector.properties.WotuOpLogCollectorProperties;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/**
 * 把操作日志以 JSON 发到配置的 topic
 */
public class WotuOpLogKafkaClient implements DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(WotuOpLogKafkaClient.class);

    private final String topic;

    /**
     * One producer is shared by every send; KafkaProducer is thread-safe, so the event bus thread
     * and any other caller can use it.
     */
    private final KafkaProducer<String, String> producer;

    public WotuOpLogKafkaClient(WotuOpLogCollectorProperties properties) {
        this.topic = properties.getTopic();
        Properties config = new Properties();
        config.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, properties.getBootstrapServers());
        config.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        config.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        this.producer = new KafkaProducer<>(config);
    }

    public void send(OptLogDTO optLog) {
        // The record key is the class path, so under the default partitioner, logs from the same
        // class land in the same partition. send returns at once and the callback runs later; it
        // only logs a failure, so a lost record never reaches the caller.
        producer.send(new ProducerRecord<>(topic, optLog.getClassPath(), YvanUtil.toJson(optLog)), (metadata, ex) -> {
            if (ex != null) {
                log.error("操作日志发送失败:{}", ex.getMessage());
            }
        });
    }

    @Override
    public void destroy() {
        // close waits for records already sent to complete before it releases the producer's
        // resources.
        producer.close();
    }
}
