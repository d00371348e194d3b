/*
 * Forwards each Camunda history event to the bpm-history-event Kafka topic through MQService,
 * keyed by the event id. A batch is handled one event at a time.
 */
package com.garneno.wotu.bpm.event;

import com.garneno.wotu.Conv;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.bpm.service.MQService;

import java.util.List;

import org.camunda.bpm.engine.impl.history.event.HistoryEvent;
import org.camunda.bpm.engine.impl.history.handler.HistoryEventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PublishKafkaHistoryEventHandler implements HistoryEventHandler {
    private static final Logger log = LoggerFactory.getLogger(PublishKafkaHistoryEventHandler.class);

    /**
     * The same property enables KafkaHistoryEventHandler, and when it is true this class sends
     * nothing.
     */
    @Value("${wotu.bpm.sync.history.enabled:false}")
    String isServer;
    @Value("${wotu.bpm.sync.enabled:true}")
    String syncEnabled;
    @Autowired
    private MQService mqService;

    @Override
    public void handleEvent(HistoryEvent historyEvent) {
        // With the defaults, syncEnabled is true and isServer is false, so events are sent unless
        // either property is changed.
        if (Conv.asBoolean(syncEnabled) && !Conv.asBoolean(isServer)) {
            log.info("--->send history to kafka--->{}", YvanUtil.toJson(historyEvent));
            mqService.send("bpm-history-event", historyEvent.getId(), historyEvent);
        }
    }

    @Override
    public void handleEvents(List<HistoryEvent> list) {
        // A null list is ignored, and an empty one sends nothing.
        if (list != null) {
            list.forEach(this::handleEvent);
        }
    }
}
