/*
 * Adapts the generic MQService to a Kafka producer: both send variants pass the topic, the
 * optional key and the event unchanged to the injected KafkaProducer.
 */
package com.garneno.wotu.bpm.zeus.service.impl;

import com.garneno.wotu.bpm.service.MQService;
import com.garneno.wotu.mq.kafka.persist.KafkaProducer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZeusMQServiceImpl<K,V> implements MQService<K,V> {

    @Autowired
    private KafkaProducer<K,V> kafkaPersistTemplate;

    @Override
    public void send(String topic, V event) {
        kafkaPersistTemplate.send(topic, event);
    }

    @Override
    public void send(String topic, K key, V event) {
        kafkaPersistTemplate.send(topic, key, event);
    }
}
