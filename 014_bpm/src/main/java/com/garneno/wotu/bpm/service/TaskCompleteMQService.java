package com.garneno.wotu.bpm.service;

import com.garneno.wotu.bpm.event.TaskCompleteEvent;

/**
 * Queues a task for asynchronous completion.
 */
public interface TaskCompleteMQService {

    void send(String topic, String taskId, TaskCompleteEvent taskCompleteEvent);
}
