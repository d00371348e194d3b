/*
 * Exposes workflow maintenance operations under /workflow: reset, recalculate and delete,
 * addressed by process definition id or process instance id, plus a change of an authorised proxy
 * user. Every method passes its input to WorkFlowService and returns the service's OperationResult
 * as JSON.
 */
package org.camunda.bpm.engine.rest.impl;

import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionExtend;
import com.garneno.wotu.camunda.bpm.service.WorkFlowService;
import com.garneno.wotu.camunda.bpm.vo.OperationResult;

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
@Path("/workflow")
public class WorkFlowRestServiceImpl {

    @Autowired
    private WorkFlowService workFlowService;

    /**
     * Each GET to this URL performs the reset, so issuing the request again repeats the operation.
     */
    @GET
    @Path("/resetByProcDefId")
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult resetByProcDefId(@QueryParam("processDefinitionId") String processDefinitionId) {
        return workFlowService.resetByProcDefId(processDefinitionId);
    }

    @GET
    @Path("/resetByProcInstId")
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult resetByProcInstId(@QueryParam("processInstanceId") String processInstanceId) {
        return workFlowService.resetByProcInstId(processInstanceId);
    }

    /**
     * Works like the reset endpoints, but calls the recalculate operation on the service.
     */
    @GET
    @Path("/recalculateByProcDefId")
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult recalculateByProcDefId(@QueryParam("processDefinitionId") String processDefinitionId) {
        return workFlowService.recalculateByProcDefId(processDefinitionId);
    }

    @GET
    @Path("/recalculateByProcInstId")
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult recalculateByProcInstId(@QueryParam("processInstanceId") String processInstanceId) {
        return workFlowService.recalculateByProcInstId(processInstanceId);
    }

    /**
     * Only one processInstanceId is taken per call; deleting several instances takes one request
     * each.
     */
    @GET
    @Path("/deleteByProcInstId")
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult deleteByProcInstId(@QueryParam("processInstanceId") String processInstanceId) {
        return workFlowService.deleteByProcInstId(processInstanceId);
    }

    /**
     * The JSON array body and the three query parameters all bind by position in this signature.
     */
    @POST
    @Path("/modifyAuthProxy")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult modifyAuthProxy(List<ProcessDefinitionExtend> processDefinitionExtends,
                                           @QueryParam("originalUserId")String originalUserId,
                                           @QueryParam("newUserId")String newUserId,
                                           @QueryParam("newUserName")String newUserName){
        // The service takes three Strings positionally, in the order original user id, new user
        // id, new user name, so the order here must match it.
        return workFlowService.modifyAuthProxy(originalUserId,newUserId,newUserName);
    }

}
