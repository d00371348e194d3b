/*
 * Hands the engine a WotuBpmnParse subclass on each call; only intermediate throw event parsing is
 * overridden, and every other element is parsed as WotuBpmnParse does.
 */
package com.garneno.wotu.bpm.parse;

import com.garneno.wotu.bpm.behavior.IntermediateMessageThrowEventActivityBehavior;
import com.garneno.wotu.camunda.bpm.parser.WotuBpmnParse;

import org.camunda.bpm.engine.impl.bpmn.parser.BpmnParse;
import org.camunda.bpm.engine.impl.bpmn.parser.BpmnParser;
import org.camunda.bpm.engine.impl.cfg.BpmnParseFactory;
import org.camunda.bpm.engine.impl.pvm.process.ActivityImpl;
import org.camunda.bpm.engine.impl.pvm.process.ScopeImpl;
import org.camunda.bpm.engine.impl.util.xml.Element;

/**
 * Parses BPMN as the engine does, except that an intermediate message throw event naming a
 * message (and no implementation of its own) publishes that message through
 * IntermediateMessageThrowEventActivityBehavior.
 */
public class WotuBpmnParseFactory implements BpmnParseFactory {

    @Override
    public BpmnParse createBpmnParse(BpmnParser bpmnParser) {
        return new WotuBpmnParse(bpmnParser) {
            @Override
            public ActivityImpl parseIntermediateThrowEvent(Element intermediateEventElement, ScopeImpl scopeElement) {
                // The inherited parse runs first, so the activity already has its id, scope and
                // default behavior before anything is replaced.
                ActivityImpl activity = super.parseIntermediateThrowEvent(intermediateEventElement, scopeElement);
                Element message = intermediateEventElement.element(MESSAGE_EVENT_DEFINITION);
                // All three tests must pass: a message event definition, a messageRef attribute on
                // it, and no service-task style implementation. Otherwise the activity keeps the
                // behavior the inherited parse gave it.
                if (message != null && message.attribute("messageRef") != null && !isServiceTaskLike(message)) {
                    // parseMessageEventDefinition resolves the referenced message for this
                    // activity id, and the new behavior replaces the inherited one.
                    activity.setActivityBehavior(new IntermediateMessageThrowEventActivityBehavior(
                            parseMessageEventDefinition(message, activity.getId())));
                }
                return activity;
            }
        };
    }
}
