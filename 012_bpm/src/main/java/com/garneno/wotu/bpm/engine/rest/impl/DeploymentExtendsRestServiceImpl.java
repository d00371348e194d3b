package com.garneno.wotu.bpm.engine.rest.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garneno.wotu.bpm.engine.rest.DeploymentExtendsRestService;

import javax.ws.rs.core.UriInfo;

import org.camunda.bpm.engine.rest.dto.repository.DeploymentDto;
import org.camunda.bpm.engine.rest.impl.AbstractRestProcessEngineAware;
import org.camunda.bpm.engine.rest.impl.DeploymentRestServiceImpl;
import org.camunda.bpm.engine.rest.mapper.MultipartFormData;

/**
 * The engine name is null when reached through the default-engine root, and the {name} path
 * segment otherwise.
 */
public class DeploymentExtendsRestServiceImpl extends AbstractRestProcessEngineAware implements DeploymentExtendsRestService {
    public DeploymentExtendsRestServiceImpl(String engineName, ObjectMapper objectMapper) {
        super(engineName, objectMapper);
    }

    /**
     * Deploys the multipart form as Camunda's own deployment create does, through the engine of
     * this root, and answers the deployment with its links under the same root.
     */
    @Override
    public DeploymentDto deploy(UriInfo uriInfo, MultipartFormData payload) {
        DeploymentRestServiceImpl deployments = new DeploymentRestServiceImpl(getProcessEngine().getName(), getObjectMapper());
        deployments.setRelativeRootResourceUri(relativeRootResourcePath);
        return deployments.createDeployment(uriInfo, payload);
    }
}
