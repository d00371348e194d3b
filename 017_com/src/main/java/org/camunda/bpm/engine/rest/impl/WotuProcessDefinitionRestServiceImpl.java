/*
 * Answers GET /process-definition/getUserTaskIdsOfProcDef with the UserTaskInfo list that
 * ProcessDefinitionService returns for the processDefinitionId query parameter.
 */
package org.camunda.bpm.engine.rest.impl;

import com.garneno.wotu.camunda.bpm.service.ProcessDefinitionService;
import com.garneno.wotu.camunda.bpm.vo.UserTaskInfo;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/process-definition/getUserTaskIdsOfProcDef")
public class WotuProcessDefinitionRestServiceImpl {

    @Autowired
    private ProcessDefinitionService processDefinitionService;

    @GET
    public List<UserTaskInfo> getUserTaskIdsOfProcDef(@QueryParam("processDefinitionId") String processDefinitionId) {
        return processDefinitionService.getUserTaskIdsOfProcDef(processDefinitionId);
    }
}
