/*
 * Listens on TOPIC and wraps each record in a report built by ConsumerConvention, keyed by the
 * record key under SCENE. The report is then passed to consume through the lazily injected self
 * proxy, so the @ConsumerMethod interception applies; a plain this.consume call would bypass the
 * Spring proxy. consume appends each handled key to a list that the tests read from another
 * thread.
 */
package com.garneno.wotu.mq.kafka.core;

import com.garneno.wotu.mq.kafka.core.annotation.ConsumerMethod;
import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport;
import com.garneno.wotu.mq.kafka.core.service.ConsumerConvention;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

/**
 * A consumer written the way 066 asks: the listener builds the report and hands it to the
 * {@code @ConsumerMethod}. A message "fail" fails on its first try only.
 */
@Component
public class OrderConsumer implements ConsumerConvention<String, String> {
    public static final String TOPIC = "wotu-test-order";
    public static final String SCENE = "test-order";
    /**
     * The listener thread writes and the test thread reads, so the list must be safe for
     * concurrent access.
     */
    private final List<String> consumed = new CopyOnWriteArrayList<>();
    /**
     * This set remembers which "fail" keys have already thrown once.
     */
    private final Set<String> failedOnce = ConcurrentHashMap.newKeySet();
    @Autowired
    @Lazy
    private OrderConsumer self;

    @KafkaListener(topics = TOPIC)
    public void listen(ConsumerRecord<String, String> record) {
        self.consume(buildKafkaConsumerReport("kafkaListenerContainerFactory", record));
    }

    public List<String> consumed() {
        return consumed;
    }

    @Override
    public String buildScene() {
        return SCENE;
    }

    @Override
    public String buildUniqueKey(ConsumerRecord<String, String> message) {
        return message.key();
    }

    @Override
    @ConsumerMethod
    public void consume(KafkaConsumerReport report) {
        // failedOnce.add returns true only the first time a key is seen, so a replay of the same
        // key passes.
        if (report.getMessage().contains("fail") && failedOnce.add(report.getUniqueKey())) {
            throw new IllegalStateException("first try fails");
        }
        // Only consumptions that got past the check above reach this list.
        consumed.add(report.getUniqueKey());
    }
}
