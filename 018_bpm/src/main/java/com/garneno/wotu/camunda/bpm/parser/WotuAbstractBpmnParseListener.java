package com.garneno.wotu.camunda.bpm.parser;

import org.camunda.bpm.engine.impl.bpmn.parser.AbstractBpmnParseListener;
import org.camunda.bpm.engine.impl.persistence.entity.DeploymentEntity;
import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.impl.util.xml.Element;

/**
 * A parse listener that WotuBpmnParse also tells about each parsed process with its deployment.
 */
public abstract class WotuAbstractBpmnParseListener extends AbstractBpmnParseListener {
    public abstract void parseProcess(Element processElement, ProcessDefinitionEntity processDefinition, DeploymentEntity deployment);
}
