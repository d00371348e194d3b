/*
 * Consumes definition-delete messages from the bpm-delete-event topic and passes each
 * BpmDefinition to WtBpmService.syncBpmDelete, acknowledging it only after that call returns. The
 * bean is created only when wotu.bpm.sync.repository.enabled is exactly true; an absent property
 * leaves it out.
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
@ConditionalOnProperty(value = "wotu.bpm.sync.repository.enabled", havingValue = "true")
public class KafkaDeleteEventHandler {
    private static final Logger log = LoggerFactory.getLogger(KafkaDeleteEventHandler.class);

    @Autowired
    WtBpmService bpmService;

    @Value("${wotu.bpm.sync.repository.client}")
    private String client;


    /**
     * The consumer group comes from wotu.bpm.sync.repository.kafka-group-id. This is the same
     * property the repository-event listener uses, though the two listen on different topics.
     */
    @KafkaListener(topics = "bpm-delete-event", groupId = "${wotu.bpm.sync.repository.kafka-group-id}", containerFactory = "singleContainerFactory")
    public void syncBpmDelete(BpmDefinition bpm, Acknowledgment ack) {
        // The whole definition is serialized to JSON for the log on every message, before any sync
        // work starts.
        log.info("--->recv delete from kafka--->{}", YvanUtil.toJson(bpm));
        // The offset is acknowledged only after a successful delete sync. A failed delete sync is
        // logged and rethrown so the container can deliver it again to this group.
        try {
            bpmService.syncBpmDelete(bpm);
            ack.acknowledge();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

}
