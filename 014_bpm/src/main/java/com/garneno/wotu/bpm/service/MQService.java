package com.garneno.wotu.bpm.service;

/**
 * Sends events to the message queue.
 */
public interface MQService<K, V> {

    void send(String topic, V event);

    void send(String topic, K key, V event);
}
