/*
 * Makes an intermediate message throw event publish a MessageThrowEvent through Kafka as the
 * execution leaves the activity. It takes the Spring context from ContextHolder, which
 * ExpressionPlugin fills during engine preInit, so it depends on that plugin having run.
 */
package com.garneno.wotu.bpm.behavior;

import com.garneno.wotu.bpm.el.ContextHolder;
import com.garneno.wotu.bpm.event.MessageThrowEvent;
import com.garneno.wotu.kafka.KafkaEventTemplate;

import java.util.Map;

import org.camunda.bpm.engine.impl.bpmn.behavior.AbstractBpmnActivityBehavior;
import org.camunda.bpm.engine.impl.bpmn.parser.EventSubscriptionDeclaration;
import org.camunda.bpm.engine.impl.pvm.delegate.ActivityExecution;
import org.springframework.context.ApplicationContext;

public class IntermediateMessageThrowEventActivityBehavior extends AbstractBpmnActivityBehavior {

    private final EventSubscriptionDeclaration event;


    public IntermediateMessageThrowEventActivityBehavior(EventSubscriptionDeclaration event) {
        this.event = event;
    }

    @Override
    public void leave(ActivityExecution execution) {
        try {
            ApplicationContext context = ContextHolder.getApplicationContext();
            Map<String, KafkaEventTemplate> buses = context.getBeansOfType(KafkaEventTemplate.class);
            KafkaEventTemplate bus = buses.get("kafkaEventTemplate");

            MessageThrowEvent msg = new MessageThrowEvent();
            // Uses the event name as declared, without resolving any expression in it.
            msg.setEventName(event.getUnresolvedEventName());
            msg.setVariables(execution.getVariables());
            bus.send("MessageThrowEvent", msg);
            // Because the flow continues only after sending, a failed send stops the execution
            // from leaving the activity.
            super.leave(execution);
        } catch (Throwable e) {
            throw e;
        }

    }

}
