/*
 * Serves /process-definition-auth for reading the ProcessDefinitionAuth records of one process
 * definition and for saving a single record, each by delegating to ProcessDefinitionAuthService.
 */
package org.camunda.bpm.engine.rest.impl;

import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionAuth;
import com.garneno.wotu.camunda.bpm.service.ProcessDefinitionAuthService;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/process-definition-auth")
public class ProcessDefinitionAuthRestServiceImpl {

    @Autowired
    private ProcessDefinitionAuthService processDefinitionAuthService;

    /**
     * Clients use the path getAuthsByDefId, not the Java method name; a missing
     * processDefinitionId is passed on as null.
     */
    @GET
    @Path("/getAuthsByDefId")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ProcessDefinitionAuth> getByProcessDefinitionId(@QueryParam("processDefinitionId") String processDefinitionId) {
        return processDefinitionAuthService.findProcessDefinitionAuthsByProcessDefinitionId(processDefinitionId);
    }

    /**
     * Returns the service's result from save rather than the posted object, so the caller sees
     * whatever the service hands back.
     */
    @POST
    @Path("/save")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ProcessDefinitionAuth save(ProcessDefinitionAuth processDefinitionAuth){
        return processDefinitionAuthService.save(processDefinitionAuth);
    }
}
