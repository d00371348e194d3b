/*
 * Passes each OptLogDTO posted on the operation-log event bus to the injected Kafka client; it
 * receives events only after it is registered with that bus.
 */
package com.garneno.wotu.oplog.collector.logevent;

import com.garneno.wotu.log.model.OptLogDTO;
import com.garneno.wotu.oplog.collector.kafka.WotuOpLogKafkaClient;
import com.google.common.eventbus.Subscribe;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 从事件总线收到的操作日志交给 Kafka 客户端发送
 */
public class OpLogEventListener {

    @Autowired
    private WotuOpLogKafkaClient kafkaClient;

    @Subscribe
    public void onOpLog(OptLogDTO optLog) {
        kafkaClient.send(optLog);
    }
}
