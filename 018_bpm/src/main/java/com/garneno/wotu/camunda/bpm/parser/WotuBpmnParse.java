/*
 * Extends the Camunda BPMN parse step. The base class first builds the process definition from the
 * process element. Then every registered parse listener that is a WotuAbstractBpmnParseListener
 * gets one more callback with the element, the built definition and the current deployment.
 */
package com.garneno.wotu.camunda.bpm.parser;

import org.camunda.bpm.engine.impl.bpmn.parser.BpmnParse;
import org.camunda.bpm.engine.impl.bpmn.parser.BpmnParseListener;
import org.camunda.bpm.engine.impl.bpmn.parser.BpmnParser;
import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.impl.util.xml.Element;

public class WotuBpmnParse extends BpmnParse {
    public WotuBpmnParse(BpmnParser parser) {
        super(parser);
    }

    @Override
    public ProcessDefinitionEntity parseProcess(Element processElement) {
        ProcessDefinitionEntity processDefinition = super.parseProcess(processElement);

        for (BpmnParseListener parseListener : parseListeners) {

            // The pattern match filters the listener list, so other listener types get no extra
            // call here.
            if (parseListener instanceof WotuAbstractBpmnParseListener wotuAbstractBpmnParseListener) {
                wotuAbstractBpmnParseListener.parseProcess(processElement,
                        processDefinition, deployment);
            }
        }
        return processDefinition;
    }
}
