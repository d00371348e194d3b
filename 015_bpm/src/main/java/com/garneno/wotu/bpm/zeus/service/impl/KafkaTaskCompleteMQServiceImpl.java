/*
 * Publishes task-complete events to a topic built from the application name and active profiles,
 * passing the send to the injected MQService with the task id as the message key.
 */
package com.garneno.wotu.bpm.zeus.service.impl;

import com.garneno.wotu.bpm.event.TaskCompleteEvent;
import com.garneno.wotu.bpm.service.MQService;
import com.garneno.wotu.bpm.service.TaskCompleteMQService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class KafkaTaskCompleteMQServiceImpl implements TaskCompleteMQService {

    @Value("${spring.application.name:wotu}")
    private String appName;

    @Value("${spring.profiles.active:dev}")
    private String appEnv;

    @Autowired
    private MQService mqService;

    // The given topic is ignored; the topic is derived from the application name and active profiles.
    @Override
    public void send(String topic, String taskId, TaskCompleteEvent taskCompleteEvent) {
        // Commas are replaced before spaces are stripped, so appName "wotu" with profiles "dev,
        // test" gives topic "TaskCompleteEvent-wotu-dev-test".
        mqService.send("TaskCompleteEvent-" + appName +"-"+ appEnv.replace(',','-').replace(" ",""), taskId, taskCompleteEvent);
    }
}
