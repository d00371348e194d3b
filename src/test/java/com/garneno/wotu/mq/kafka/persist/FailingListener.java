/*
 * Serves as a Kafka listener for the persistence tests: every record from the base topic and its
 * two suffixed topics is written down, then the call throws so the error handler takes over.
 */
package com.garneno.wotu.mq.kafka.persist;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

/** A listener that always fails, handing its records to errorRetryHandler; it notes each delivery. */
@Component
public class FailingListener {
    public static final String TOPIC = "wotu-test-persist";
    /**
     * Copy-on-write because the listener thread appends while the test thread reads.
     */
    private final List<String> deliveries = new CopyOnWriteArrayList<>();

    public List<String> deliveries() {
        return deliveries;
    }

    @KafkaListener(topics = {TOPIC, TOPIC + "_F_1", TOPIC + "_F_2"}, errorHandler = "errorRetryHandler")
    public void listen(ConsumerRecord<String, Object> record) {
        deliveries.add(record.topic() + " " + record.key() + " " + record.value());
        throw new IllegalStateException("always fails");
    }
}
