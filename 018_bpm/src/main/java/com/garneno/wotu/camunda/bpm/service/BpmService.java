/*
 * Spring service over the Camunda engine with two transactional operations, both set to roll back
 * on any exception. push completes the listed user tasks of one process instance with the same
 * approval variables, adding an optional comment to each, then deletes the stored asynchronous
 * approval it served. reset puts a running instance back just after its initial activity by
 * starting there and cancelling every current top-level activity instance in one modification.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.camunda.bpm.entity.AsyncApproveEntity;
import com.garneno.wotu.camunda.bpm.repository.AsyncApproveEntityRepository;
import com.garneno.wotu.camunda.bpm.vo.VariableKeys;
import com.garneno.wotu.camunda.bpm.vo.approve.ApproveParameter;
import com.garneno.wotu.camunda.bpm.vo.event.ResetProcessInstance;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.ProcessEngineException;
import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.runtime.ActivityInstance;
import org.camunda.bpm.engine.runtime.ProcessInstanceModificationBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Completes approved tasks and resets process instances to their start.
 */
@Service("camundaBpmService")
public class BpmService {
    @Autowired
    private ProcessEngine engine;
    @Autowired
    private AsyncApproveEntityRepository asyncApproveEntityRepository;

    /**
     * Completes the tasks with the approval as variables (the comment, when given, is added to each
     * task) and drops the stored approval it came from.
     */
    @Transactional(rollbackFor = Exception.class)
    public void push(ApproveParameter p, AsyncApproveEntity entity, String comment) {
        // One map is built before the loop and passed to every completion, so all tasks get the
        // same values; the approval opinion is stored as a JSON string.
        Map<String, Object> vars = new HashMap<>();
        vars.put(VariableKeys.IsApproved, p.getIsApproved());
        vars.put(VariableKeys.AuditorId, p.getAuditorId());
        vars.put(VariableKeys.EquipmentCode, p.getEquipmentCode());
        vars.put(VariableKeys.Source, p.getSource());
        vars.put(VariableKeys.ApproveOpinionObject, YvanUtil.toJson(p.getApproveOpinion()));
        for (String taskId : p.getTaskIds()) {
            // Each task must be open and belong to this instance; otherwise the push stops with an
            // exception at that task.
            if (engine.getTaskService().createTaskQuery().processInstanceId(p.getProcessInstanceId()).taskId(taskId).singleResult() == null) {
                throw new ProcessEngineException("task is null: " + taskId);
            }
            if (StringUtils.isNotBlank(comment)) {
                engine.getTaskService().createComment(taskId, p.getProcessInstanceId(), comment);
            }
            engine.getTaskService().complete(taskId, vars);
        }
        // entity may be null when no stored approval backs this push.
        if (entity != null) {
            asyncApproveEntityRepository.delete(entity);
        }
    }

    /**
     * Cancels every activity of the instance and starts it again after its start event.
     */
    @Transactional(rollbackFor = Exception.class)
    public void reset(ResetProcessInstance reset) {
        String id = reset.getProcessInstanceId();
        // The instance must be running: for an unknown id singleResult returns null.
        String defId = engine.getRuntimeService().createProcessInstanceQuery().processInstanceId(id).singleResult().getProcessDefinitionId();
        // The cast gives access to getInitial, the definition's initial activity.
        ProcessDefinitionEntity def = (ProcessDefinitionEntity) engine.getRepositoryService().getProcessDefinition(defId);
        // Instructions run in the order added, so the start comes before the cancellations and the
        // instance keeps an activity instead of ending once its old ones are gone.
        ProcessInstanceModificationBuilder modification = engine.getRuntimeService().createProcessInstanceModification(id)
                .startAfterActivity(def.getInitial().getId());
        // Only direct children of the root instance are listed; cancelling one also ends the
        // instances nested in it.
        for (ActivityInstance child : engine.getRuntimeService().getActivityInstance(id).getChildActivityInstances()) {
            modification.cancelActivityInstance(child.getId());
        }
        // Both flags false: custom listeners and input/output mappings still run.
        modification.execute(false, false);
    }
}
