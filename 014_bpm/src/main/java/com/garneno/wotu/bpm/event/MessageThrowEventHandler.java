/*
 * Starts a Camunda process instance for each MessageThrowEvent record read from Kafka,
 * acknowledging the record only after the start call returns.
 */
package com.garneno.wotu.bpm.event;

import org.camunda.bpm.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Service;

@Service
public class MessageThrowEventHandler {

	@Autowired
	private RuntimeService runtimeService;

	@KafkaListener(topics = "MessageThrowEvent", groupId = "MessageThrowEvent-bpm", containerFactory = "singleContainerFactory")
	public void listen(@Payload MessageThrowEvent evt, Acknowledgment ack) {
		// The event name selects the message start event, and its variables become the new
		// instance's process variables.
		this.runtimeService.startProcessInstanceByMessage(evt.getEventName(), evt.getVariables());
		// If the start call throws, this line is skipped and the record is not acknowledged here.
		ack.acknowledge();
	}

}
