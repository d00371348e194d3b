/*
 * Adds a post-BPMN parse listener before the engine initialises, and the listener records each
 * parsed process definition's key against its deployment id in a static map. Tests read the map to
 * see that a key went through parsing.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.parser.WotuAbstractBpmnParseListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.camunda.bpm.engine.impl.cfg.AbstractProcessEnginePlugin;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.impl.persistence.entity.DeploymentEntity;
import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.impl.util.xml.Element;
import org.springframework.stereotype.Component;

/**
 * Records, per parsed process key, the deployment WotuBpmnParse hands to a project parse listener.
 */
@Component
public class ProcessParsePlugin extends AbstractProcessEnginePlugin {
    /**
     * Static and concurrent because the engine fills it during deployment while tests read it;
     * deploying the same key again overwrites the earlier deployment id.
     */
    public static final Map<String, String> DEPLOYMENTS = new ConcurrentHashMap<>();

    @Override
    public void preInit(ProcessEngineConfigurationImpl configuration) {
        // The listener list may still be null at preInit, so it is created first; otherwise add
        // would fail.
        if (configuration.getCustomPostBPMNParseListeners() == null) {
            configuration.setCustomPostBPMNParseListeners(new ArrayList<>());
        }
        configuration.getCustomPostBPMNParseListeners().add(new WotuAbstractBpmnParseListener() {
            @Override
            public void parseProcess(Element processElement, ProcessDefinitionEntity processDefinition, DeploymentEntity deployment) {
                // Runs once per parsed process element, so a deployment with several processes
                // adds one entry per key.
                DEPLOYMENTS.put(processDefinition.getKey(), deployment.getId());
            }
        });
    }
}
