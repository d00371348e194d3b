/*
 * Serves GET endpoints under /process-definition-extend that read process definition extend
 * records, either every version or only the highest, keyed by startId, branchId, both together, or
 * a process definition id. Every method forwards its query parameters unchanged to
 * ProcessDefinitionExtendService and returns the result as JSON; the class adds no checks of its
 * own.
 */
package org.camunda.bpm.engine.rest.impl;

import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionExtend;
import com.garneno.wotu.camunda.bpm.service.ProcessDefinitionExtendService;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/process-definition-extend")
public class ProcessDefinitionExtendRestServiceImpl {

    @Autowired
    private ProcessDefinitionExtendService processDefinitionExtendService;


    /**
     *根据[流程发起id与分支id] 查询"流程扩展信息"表所有版本
     * @param startId      流程发起Id
     * @param branchId     分支Id
     * @return   "流程扩展信息"表的所有版本信息
     */
    @GET
    @Path("/getProcessDefinitionAllExtendInfos")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ProcessDefinitionExtend> getProcessDefinitionAllExtendInfos(@QueryParam("startId") String startId, @QueryParam("branchId") String branchId) {
        // Either parameter may be left out of the URL; a missing one arrives as null, and how null
        // is matched is left to the service.
        return processDefinitionExtendService.getProcessDefinitionAllExtendInfos(startId, branchId);
    }


    /**
     * 根据流程发起Id查询最大版本的流程扩展信息 列表
     * @param startId    流程发起Id
     * @return  "流程扩展信息"表的最大版本信息
     */
    @GET
    @Path("/getProcessDefinitionMaxVersionExtendInfosByStartId")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ProcessDefinitionExtend> getProcessDefinitionMaxVersionExtendInfosByStartId(@QueryParam("startId")String startId) {
        // Unlike getProcessDefinitionMaxVersionExtendInfo below, this returns a list, so callers
        // must handle zero or several records.
        return processDefinitionExtendService.getProcessDefinitionMaxVersionExtendInfosByStartId(startId);
    }

    /**
     * 根据branchId查询最大版本的流程扩展信息 列表
     * @param branchId    分支Id
     * @return  "流程扩展信息"表的最大版本信息
     */
    @GET
    @Path("/getProcessDefinitionMaxVersionExtendInfosByBranchId")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ProcessDefinitionExtend> getProcessDefinitionMaxVersionExtendInfosByBranchId(@QueryParam("branchId")String branchId) {
        // Same list-shaped result as the startId variant, keyed by branchId alone.
        return processDefinitionExtendService.getProcessDefinitionMaxVersionExtendInfosByBranchId(branchId);
    }

    /**
     * 根据[流程发起id与分支id] 查询"流程扩展信息"的最大版本
     * @param startId        流程发起Id
     * @param branchId       分支Id
     * @return              "流程扩展信息"表的最大版本信息
     */
    @GET
    @Path("/getProcessDefinitionMaxVersionExtendInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public ProcessDefinitionExtend getProcessDefinitionMaxVersionExtendInfo(@QueryParam("startId")String startId, @QueryParam("branchId")String branchId) {
        // Single-object result; if the service returns null, JAX-RS answers 204 No Content instead
        // of a JSON body.
        return processDefinitionExtendService.getProcessDefinitionMaxVersionExtendInfo(startId, branchId);
    }

    /**
     * 根据[流程定义Id]查询最大版本 流程扩展信息
     * @param processDefinitionId 流程定义Id
     * @return  "流程扩展信息"表的最大版本信息
     */
    @GET
    @Path("/getProcessDefinitionMaxVersionExtendInfoByProcessDefinitionId")
    @Produces(MediaType.APPLICATION_JSON)
    public ProcessDefinitionExtend getProcessDefinitionMaxVersionExtendInfoByProcessDefinitionId(@QueryParam("processDefinitionId")String processDefinitionId) {
        // Keyed by process definition id rather than the startId and branchId pair; a null from
        // the service again yields 204 No Content.
        return processDefinitionExtendService.getProcessDefinitionMaxVersionExtendInfoByProcessDefinitionId(processDefinitionId);
    }
}
