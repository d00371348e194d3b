/*
 * Kafka entry point for task-completion events. Each message is passed to TaskCompleteService and
 * acknowledged only when that service reports success; otherwise it is left unacknowledged.
 */
package com.garneno.wotu.bpm.consumer;

import com.garneno.wotu.bpm.CompleteTaskProcess;
import com.garneno.wotu.bpm.event.TaskCompleteEvent;
import com.garneno.wotu.bpm.service.WtBpmCommonDao;
import com.garneno.wotu.bpm.service.WtBpmService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.stereotype.Component;

/**
 * @goal 流程审批逻辑处理
 */
@Component
public class TaskCompleteConsumer {
    private static final Logger log = LoggerFactory.getLogger(TaskCompleteConsumer.class);
    @Autowired
    WtBpmCommonDao wtBpmCommonDao;
    @Autowired
    private WtBpmService wtBpmService;
    @Autowired(required = false)
    private CompleteTaskProcess process;
    @Autowired
    TaskCompleteService taskCompleteService;

    /**
     * Topic and group id share one name built from the application name and active profiles, with
     * commas turned into hyphens and spaces removed. For application order and profiles "dev,
     * test" the name is TaskCompleteEvent-order-dev-test.
     */
    @KafkaListener(topics = "TaskCompleteEvent-${spring.application.name}-#{'${spring.profiles.active}'.replace(',','-').replace(' ','')}", groupId = "TaskCompleteEvent-${spring.application.name}-#{'${spring.profiles.active}'.replace(',','-').replace(' ','')}")
    public void processMessage(TaskCompleteEvent task, Acknowledgment ack) {
        if (taskCompleteService.processMessage(task)) {
            ack.acknowledge();
        }
    }
}
