/*
 * Accepts a JSON DeploymentData body by POST at /deployment/deploy and returns the OperationResult
 * produced by DeploymentService.deploy.
 */
package org.camunda.bpm.engine.rest.impl;

import com.garneno.wotu.camunda.bpm.service.DeploymentService;
import com.garneno.wotu.camunda.bpm.vo.DeploymentData;
import com.garneno.wotu.camunda.bpm.vo.OperationResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/deployment/deploy")
public class WotuDeploymentRestServiceImpl {

    @Autowired
    private DeploymentService deploymentService;

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult deploy(DeploymentData data) {
        return deploymentService.deploy(data);
    }
}
