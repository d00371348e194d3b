package com.garneno.wotu.bpm.event;

import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.bpm.cmd.DbHistoryEventCommand;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.impl.ServiceImpl;
import org.camunda.bpm.engine.impl.history.event.HistoryEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(value = "wotu.bpm.sync.history.enabled", havingValue = "true")
public class KafkaHistoryEventHandler {
    private static final Logger log = LoggerFactory.getLogger(KafkaHistoryEventHandler.class);

    @Autowired
    HistoryService historyService;

    /**
     * The fixed group "bpm-history" makes all consuming instances one consumer group, so each
     * history event is applied by only one of them.
     */
    @KafkaListener(topics = "bpm-history-event", groupId = "bpm-history", containerFactory = "singleContainerFactory")
    public void SyncBpmHistory(HistoryEvent data, Acknowledgment ack) {

        log.info("--->recv history form kafka--->{}", YvanUtil.toJson(data));
        // The cast requires the injected HistoryService to extend ServiceImpl. If it doesn't, the
        // ClassCastException is caught below and the message is not acknowledged.
        try {
            ((ServiceImpl) historyService).getCommandExecutor().execute(new DbHistoryEventCommand(data));
            // The acknowledgment runs only after a successful write, so a failed event is redelivered.
            ack.acknowledge();
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }

}
