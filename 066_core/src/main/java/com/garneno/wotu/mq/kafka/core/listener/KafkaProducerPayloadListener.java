/*
 * Sends each KafkaProducerPayload published in a KafkaProducerPayloadEvent, but only after the
 * publishing transaction commits, and on an async thread. The WotuKafkaProducer used is found by
 * the bean name stored in the payload's report.
 */
package com.garneno.wotu.mq.kafka.core.listener;

import com.garneno.wotu.data.enclosure.SpringUtil;
import com.garneno.wotu.mq.kafka.core.event.KafkaProducerPayloadEvent;
import com.garneno.wotu.mq.kafka.core.service.WotuKafkaProducer;
import com.garneno.wotu.mq.kafka.core.vo.KafkaProducerPayload;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@Component
public class KafkaProducerPayloadListener {

    /**
     * With AFTER_COMMIT, the event is dropped if the publisher's transaction rolls back. By
     * default the listener is not called for events published with no active transaction.
     */
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    @Async
    public void send(KafkaProducerPayloadEvent event) {
        try {
            KafkaProducerPayload payload = (KafkaProducerPayload) event.getSource();
            // Throws if no WotuKafkaProducer bean has that name. The error surfaces on the async
            // thread, not in the publisher.
            WotuKafkaProducer producer = SpringUtil.getBean(payload.getReport().getProducerBean(), WotuKafkaProducer.class);
            producer.send(payload);
        } catch (Throwable t) {
            throw t;
        }
    }

}
