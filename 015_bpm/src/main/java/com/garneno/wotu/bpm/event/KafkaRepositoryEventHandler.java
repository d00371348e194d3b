/*
 * Consumes published process definitions from bpm-repository-event and syncs into the local
 * repository only those whose bpmType matches this instance's configured client. A matching
 * definition is acknowledged after WtBpmService.syncBpmRepository succeeds; any other is
 * acknowledged at once and skipped.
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
public class KafkaRepositoryEventHandler {
    private static final Logger log = LoggerFactory.getLogger(KafkaRepositoryEventHandler.class);

    @Autowired
    WtBpmService bpmService;

    /**
     * The property has no default, so Spring cannot resolve this placeholder and the bean fails to
     * start if the property is absent while the listener is enabled.
     */
    @Value("${wotu.bpm.sync.repository.client}")
    private String client;


    @KafkaListener(topics = "bpm-repository-event", groupId = "${wotu.bpm.sync.repository.kafka-group-id}", containerFactory = "singleContainerFactory")
    public void syncBpmPublish(BpmDefinition bpm, Acknowledgment ack) {
        log.info("--->recv repository from kafka--->{}", YvanUtil.toJson(bpm));
        // The check is an exact, case-sensitive match. With client "A", a bpmType of "A" is
        // synced, while "a" or a null bpmType goes to the skip branch.
        if (bpm.getBpmType() != null && bpm.getBpmType().equals(client)) {
            try {
                bpmService.syncBpmRepository(bpm);
                // Acknowledged only after a successful sync; a definition that failed to sync is
                // logged and rethrown so the container can deliver it again.
                ack.acknowledge();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw new RuntimeException(e);
            }
        } else {
            log.info("--->client和bpmType未匹配上--->bpmType:{},clent:{}", bpm.getBpmType(), client);
            // Because a mismatch is acknowledged, a definition meant for another client is not
            // redelivered to this group.
            ack.acknowledge();
        }
    }

}
