/*
 * Consumes BPM definitions from a Kafka topic and passes each one whose bpm type equals this
 * application's configured client to the BPM service for a repository sync. The bean is created
 * only when the publish-sync property is "true". Definitions for another client, or with no type,
 * are acknowledged and dropped without syncing.
 */
package com.garneno.wotu.bpm.event;

import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.service.WtBpmService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(value = "wotu.bpm.sync.publish.enabled", havingValue = "true")
public class KafkaPublishEventHandler {
    private static final Logger log = LoggerFactory.getLogger(KafkaPublishEventHandler.class);

    @Autowired
    WtBpmService bpmService;

    /**
     * Placeholder has no default, so the property must be set for the bean to start.
     */
    @Value("${wotu.bpm.client}")
    private String client;

    @KafkaListener(topics = "bpm-repository-event", groupId = "bpm-publish", containerFactory = "singleContainerFactory")
    public void syncBpmPublish(BpmDefinition bpm, Acknowledgment ack) {
        log.info("--->recv publish from kafka--->{}", YvanUtil.toJson(bpm));
        // The null check comes first so equals is never called on null; e.g. bpmType "A" with
        // client "B" is logged and skipped.
        if (bpm.getBpmType() == null || !bpm.getBpmType().equals(client)) {
            log.info("--->client和bpmType未匹配上--->bpmType:{},clent:{}", bpm.getBpmType(), client);
            // Acknowledged so the skipped message's offset is committed and it is not consumed
            // again.
            ack.acknowledge();
            return;
        }
        try {
            bpmService.syncBpmRepository(bpm);
            // Acknowledged only after a successful sync; a failed definition is left uncommitted
            // and the error is passed to the container so it can be redelivered.
            ack.acknowledge();
        } catch (Exception e) {
            log.error("--->sync bpm repository failed--->", e);
            throw new IllegalStateException("sync bpm repository failed", e);
        }
    }
}
