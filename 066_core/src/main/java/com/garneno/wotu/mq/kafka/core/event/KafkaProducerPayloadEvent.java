/*
 * Spring application event whose source is one KafkaProducerPayload, which
 * KafkaProducerPayloadListener casts back and sends after commit.
 */
package com.garneno.wotu.mq.kafka.core.event;

import com.garneno.wotu.mq.kafka.core.vo.KafkaProducerPayload;

import org.springframework.context.ApplicationEvent;

public class KafkaProducerPayloadEvent extends ApplicationEvent {

    public KafkaProducerPayloadEvent(KafkaProducerPayload source) {
        super(source);
    }

}
