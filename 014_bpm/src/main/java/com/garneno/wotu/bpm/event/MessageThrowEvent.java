package com.garneno.wotu.bpm.event;

import java.util.Map;

import lombok.Data;

/**
 * A message thrown by a process: the message name and the variables of the throwing execution.
 * Sent to the Kafka topic "MessageThrowEvent"; a process waiting to start on that message starts
 * with those variables.
 */
@Data
public class MessageThrowEvent {
    String eventName;
    Map<String, Object> variables;
}
