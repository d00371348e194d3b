package com.garneno.wotu.bpm.engine.rest.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garneno.wotu.bpm.engine.rest.DeploymentExtendsRestService;

import org.camunda.bpm.engine.rest.dto.repository.DeploymentDto;
import org.camunda.bpm.engine.rest.impl.AbstractRestProcessEngineAware;

/**
 * The engine name is null when reached through the default-engine root, and the {name} path
 * segment otherwise.
 */
public class DeploymentExtendsRestServiceImpl extends AbstractRestProcessEngineAware implements DeploymentExtendsRestService {
    public DeploymentExtendsRestServiceImpl(String engineName, ObjectMapper objectMapper) {
        super(engineName, objectMapper);
    }

    @Override
    public DeploymentDto deploy() {
        return null;
    }
}
