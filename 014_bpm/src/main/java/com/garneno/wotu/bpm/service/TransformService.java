/*
 * Converts Camunda engine objects (process definitions, finished instances, runtime and historic
 * tasks) into the application's view objects. The definition and instance converters only copy
 * fields from their argument. The two task converters also query the injected engine services for
 * the owning process instance, the task's identity links and its variables. They pass the links
 * and variables to WtBpmHelper, which returns the candidate user/group pair and the variable list.
 * Because the services are Spring-injected, the methods need a container-managed instance.
 */
package com.garneno.wotu.bpm.service;

import com.garneno.wotu.Tuple;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.vo.BpmDefVO;
import com.garneno.wotu.bpm.vo.BpmInstVO;
import com.garneno.wotu.bpm.vo.BpmTaskVO;
import com.garneno.wotu.bpm.vo.BpmVarVO;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.history.HistoricIdentityLinkLog;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricTaskInstance;
import org.camunda.bpm.engine.history.HistoricVariableInstance;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.task.IdentityLink;
import org.camunda.bpm.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TransformService {

    @Autowired
    private TaskService taskService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    HistoryService historyService;
    @Autowired
    RepositoryService repositoryService;

    /**
     * Copies fields one-to-one from the entity, with no engine lookup.
     */
    public BpmDefVO transformDef(BpmDefinition def) {
        BpmDefVO bpmDefVO = new BpmDefVO();
        bpmDefVO.setDefId(def.getId());
        bpmDefVO.setDefName(def.getName());
        bpmDefVO.setDefKey(def.getProcessDefinitionKey());
        bpmDefVO.setDefVersion(def.getProcessDefinitionVersion());
        return bpmDefVO;
    }

    /**
     * Expects a finished instance: getEndTime() is dereferenced directly, so a still-running
     * instance raises a NullPointerException.
     */
    public BpmInstVO transformHiInst(HistoricProcessInstance instance) {
        BpmInstVO bpmInstVO = new BpmInstVO();
        bpmInstVO.setDefId(instance.getProcessDefinitionId());
        bpmInstVO.setDefName(instance.getProcessDefinitionName());
        bpmInstVO.setDefKey(instance.getProcessDefinitionKey());
        bpmInstVO.setDefVersion(instance.getProcessDefinitionVersion());
        bpmInstVO.setInstId(instance.getId());
        bpmInstVO.setBusinessKey(instance.getBusinessKey());
        bpmInstVO.setEndTime(new Timestamp(instance.getEndTime().getTime()));
        return bpmInstVO;
    }

    public BpmTaskVO transformRuTask(Task task) {
        // singleResult() returns null when no running instance matches, and the business key is
        // read from this result later, so the task's process instance must still be active.
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
        List<IdentityLink> identityLink = taskService.getIdentityLinksForTask(task.getId());
        // Both the full variable map and the task-local map are fetched, and the helper receives
        // both to build one variable list.
        Map<String, Object> variables = taskService.getVariables(task.getId());
        Map<String, Object> variablesLocal = taskService.getVariablesLocal(task.getId());
        // The tuple's first value becomes the candidate user and its second the candidate group.
        Tuple<String, String> userAndGroup = WtBpmHelper.getRuIdentityLinks(identityLink);
        List<BpmVarVO> vars = WtBpmHelper.getRuVariables(variables, variablesLocal);

        BpmTaskVO vo = new BpmTaskVO();
        vo.setDefId(task.getProcessDefinitionId());
        vo.setInstId(task.getProcessInstanceId());
        vo.setTaskId(task.getId());
        vo.setTaskName(task.getName());
        // The engine's Date values are converted to java.sql.Timestamp through epoch milliseconds.
        vo.setStartTime(new Timestamp(task.getCreateTime().getTime()));
        vo.setBusinessKey(instance.getBusinessKey());
        vo.setVars(vars);
        vo.setCandidateUser(userAndGroup.v1);
        vo.setCandidateGroup(userAndGroup.v2);
        return vo;
    }

    public BpmTaskVO transformHiTask(HistoricTaskInstance task) {
        // The process instance is read from history, so the task can be converted after its
        // instance has ended.
        HistoricProcessInstance instance = historyService.createHistoricProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
        List<HistoricIdentityLinkLog> identityLinkLogs = historyService.createHistoricIdentityLinkLogQuery().taskId(task.getId()).list();
        // taskIdIn with the single task id limits the variables to those recorded against this
        // task.
        List<HistoricVariableInstance> variables = historyService.createHistoricVariableInstanceQuery().taskIdIn(task.getId()).list();
        Tuple<String, String> userAndGroup = WtBpmHelper.getHiIdentityLinks(identityLinkLogs);
        List<BpmVarVO> vars = WtBpmHelper.getHiVariables(variables);


        BpmTaskVO vo = new BpmTaskVO();
        vo.setDefId(task.getProcessDefinitionId());
        vo.setInstId(task.getProcessInstanceId());
        vo.setTaskId(task.getId());
        vo.setTaskName(task.getName());
        vo.setStartTime(new Timestamp(task.getStartTime().getTime()));
        // Both start and end times are dereferenced, so only completed historic tasks convert
        // without a NullPointerException.
        vo.setEndTime(new Timestamp(task.getEndTime().getTime()));
        vo.setBusinessKey(instance.getBusinessKey());
        vo.setVars(vars);
        vo.setCandidateUser(userAndGroup.v1);
        vo.setCandidateGroup(userAndGroup.v2);
        return vo;
    }
}
