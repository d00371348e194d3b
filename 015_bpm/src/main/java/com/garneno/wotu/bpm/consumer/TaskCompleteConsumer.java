/*
 * Listens for task-completion events on a Kafka topic and hands each one to TaskCompleteService,
 * committing the offset only when that service reports success.
 */
package com.garneno.wotu.bpm.consumer;

import com.garneno.wotu.bpm.event.TaskCompleteEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.stereotype.Component;

/**
 * The listener is registered unless wotu.bpm.kafka.enabled is set to something other than true; an
 * absent property still enables it.
 */
@Component
@ConditionalOnProperty(name = "wotu.bpm.kafka.enabled", matchIfMissing = true, havingValue = "true")
public class TaskCompleteConsumer {
    private static final Logger log = LoggerFactory.getLogger(TaskCompleteConsumer.class);

    @Autowired
    TaskCompleteService taskCompleteService;

    /**
     * Topic and group share one name. With no application name and profiles "dev, test", commas
     * become hyphens and spaces are dropped, giving TaskCompleteEvent-wotu-dev-test.
     */
    @KafkaListener(topics = "TaskCompleteEvent-${spring.application.name:wotu}-#{'${spring.profiles.active:dev}'.replace(',','-').replace(' ','')}",
            groupId = "TaskCompleteEvent-${spring.application.name:wotu}-#{'${spring.profiles.active:dev}'.replace(',','-').replace(' ','')}",
            containerFactory = "singleContainerFactory")
    public void processMessage(TaskCompleteEvent task, Acknowledgment ack) {
        if (taskCompleteService.processMessage(task)) {
            ack.acknowledge();
        }
    }
}
