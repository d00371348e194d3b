/*
 * Runs administrative operations on Camunda process instances: reset, recalculation of open tasks,
 * deletion, and replacement of the users held in stored authorisation records. Resets go through
 * BpmService. Recalculation and deletion call the engine's runtime service directly. User
 * replacement goes through ProcessDefinitionAuthRepository. Every public method catches exceptions
 * and reports through an OperationResult instead of throwing. The batch methods handle each item
 * separately and keep going after a failure, so one bad instance does not stop the rest.
 */
package com.garneno.wotu.camunda.bpm.service.impl;

import com.garneno.wotu.StringUtils;
import com.garneno.wotu.camunda.bpm.repository.ProcessDefinitionAuthRepository;
import com.garneno.wotu.camunda.bpm.service.BpmService;
import com.garneno.wotu.camunda.bpm.service.WorkFlowService;
import com.garneno.wotu.camunda.bpm.vo.OperationResult;
import com.garneno.wotu.camunda.bpm.vo.event.ResetProcessInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Primary
public class WorkFlowServiceImpl implements WorkFlowService {
    private @Autowired ProcessEngine processEngine;
    private @Autowired ProcessDefinitionAuthRepository processDefinitionAuthRepository;
    private @Autowired BpmService bpmService;

    @Override
    public OperationResult resetByProcDefId(String procDefId) {
        // The result starts as success with an empty message. Only a failure of the query itself
        // reaches the outer catch and sets success to false; per-instance failures are only
        // counted.
        var result = new OperationResult(true, "");
        try {
            // Lists the running instances of the definition and wraps each id in a
            // ResetProcessInstance with a fixed reason text.
            var procInsts = processEngine.getRuntimeService().createProcessInstanceQuery()
                    .processDefinitionId(procDefId)
                    .list()
                    .stream()
                    .map(p -> new ResetProcessInstance(p.getProcessInstanceId(), "BPM UI Reset Process Instance"))
                    .collect(Collectors.toList());
            int successCount = 0, failureCount = 0;
            for (ResetProcessInstance inst : procInsts) {
                // Each reset has its own try, so a failing instance is counted and skipped. For
                // example, five instances with one throwing gives counts 4 and 1, and success
                // stays true. The exception detail is discarded.
                try {
                    bpmService.reset(inst);
                    successCount++;
                } catch (Exception e) {
                    failureCount++;
                }
            }
            result.setMessage("重置流程定义下的所有实例完成!成功[" + successCount + "]失败[" + failureCount + "]");
        } catch (Exception ex) {
            result.setSuccess(false);
            result.setMessage(ex.getMessage());
        }
        return result;
    }

    @Override
    public OperationResult resetByProcInstId(String procInstId) {
        // The message is preset to the success text and is replaced by the exception message only
        // if the reset throws.
        var result = new OperationResult(true, "流程实例重置成功");
        try {
            bpmService.reset(new ResetProcessInstance(procInstId, "BPM UI Reset Process Instance"));
        } catch (Exception ex) {
            result.setSuccess(false);
            result.setMessage(ex.getMessage());
        }
        return result;
    }

    /**
     * Cancels every execution at the task's activity and starts a new one before that same
     * activity, so the engine creates the task again. Exceptions go to the caller, which records
     * them as failures.
     */
    private void recalculate(Task task) throws Exception {
        processEngine.getRuntimeService().createProcessInstanceModification(task.getProcessInstanceId())
                .cancelAllForActivity(task.getTaskDefinitionKey())
                .startBeforeActivity(task.getTaskDefinitionKey())
                .execute();
    }

    @Override
    public OperationResult recalculateByProcDefId(String procDefId) {
        var result = new OperationResult(true, "");
        try {
            // Covers all current tasks of every instance of the definition. An empty list still
            // gives success, with both lists empty in the message.
            var tasks = processEngine.getTaskService().createTaskQuery()
                    .processDefinitionId(procDefId)
                    .list();
            var successIds = new ArrayList<String>();
            var failureIds = new ArrayList<String>();
            // Each entry names the instance and task id. Successes and failures are joined with
            // commas into separate sections of the message.
            for (Task task : tasks) {
                try {
                    recalculate(task);
                    successIds.add("实例[" + task.getProcessInstanceId() + "]的任务[" + task.getId() + "]成功");
                } catch (Exception e) {
                    failureIds.add("实例[" + task.getProcessInstanceId() + "]的任务[" + task.getId() + "]失败");
                }
            }
            result.setMessage("流程定义下所有实例的审核人重算完成!成功:" + StringUtils.join(successIds, ",") + "失败:" + StringUtils.join(failureIds, ","));
        } catch (Exception ex) {
            result.setSuccess(false);
            result.setMessage(ex.getMessage());
        }
        return result;
    }

    @Override
    public OperationResult recalculateByProcInstId(String procInstId) {
        var result = new OperationResult(true, "");
        try {
            // Recalculates every open task of a single instance, using the same per-task handling
            // as the definition-wide variant.
            var tasks = processEngine.getTaskService().createTaskQuery()
                    .processInstanceId(procInstId)
                    .list();
            var successIds = new ArrayList<String>();
            var failureIds = new ArrayList<String>();
            for (Task task : tasks) {
                try {
                    recalculate(task);
                    successIds.add("实例[" + task.getProcessInstanceId() + "]的任务[" + task.getId() + "]成功");
                } catch (Exception e) {
                    failureIds.add("实例[" + task.getProcessInstanceId() + "]的任务[" + task.getId() + "]失败");
                }
            }
            result.setMessage("流程实例的审核人重算完成!成功:" + StringUtils.join(successIds, ",") + "失败:" + StringUtils.join(failureIds, ","));
        } catch (Exception ex) {
            result.setSuccess(false);
            result.setMessage(ex.getMessage());
        }
        return result;
    }

    @Override
    public OperationResult recalculateByProcInstIds(String[] procInstIds) {
        var result = new OperationResult(true, "");
        try {
            // Matches tasks whose instance id is any of the given ids. Ids with no tasks simply
            // contribute nothing.
            var tasks = processEngine.getTaskService().createTaskQuery()
                    .processInstanceIdIn(procInstIds)
                    .list();
            var successIds = new ArrayList<String>();
            var failureIds = new ArrayList<String>();
            for (Task task : tasks) {
                try {
                    recalculate(task);
                    successIds.add("实例[" + task.getProcessInstanceId() + "]的任务[" + task.getId() + "]成功");
                } catch (Exception e) {
                    failureIds.add("实例[" + task.getProcessInstanceId() + "]的任务[" + task.getId() + "]失败");
                }
            }
            result.setMessage("流程实例的审核人重算完成!成功:" + StringUtils.join(successIds, ",") + "失败:" + StringUtils.join(failureIds, ","));
        } catch (Exception ex) {
            result.setSuccess(false);
            result.setMessage(ex.getMessage());
        }
        return result;
    }

    @Override
    public OperationResult deleteByProcInstId(String procInstId) {
        var result = new OperationResult(true, "流程实例删除成功");
        try {
            // The reason text is recorded by the engine as the delete reason.
            processEngine.getRuntimeService().deleteProcessInstance(procInstId, "BPM UI Delete Instance");
        } catch (Exception ex) {
            result.setSuccess(false);
            result.setMessage(ex.getMessage());
        }
        return result;
    }

    @Override
    public OperationResult deleteByProcInstIds(String[] procInstIds) {
        var result = new OperationResult(true, "流程实例删除成功");
        try {
            // The two false flags are skipCustomListeners and externallyTriggered. Custom
            // listeners therefore still run, and the deletion is not marked as externally
            // triggered.
            processEngine.getRuntimeService().deleteProcessInstances(Arrays.asList(procInstIds), "BPM UI Delete Instance", false, false);
        } catch (Exception ex) {
            result.setSuccess(false);
            result.setMessage(ex.getMessage());
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public OperationResult modifyAuthProxy(String originalUserId, String newUserId, String newUserName) {
        // The message starts empty and each step appends its own outcome text, so the final
        // message reports both steps in order.
        var result = new OperationResult(true, "");
        try {
            // Each update has its own catch, so a failed authoriser update still lets the proxy
            // update run. Success ends false if either step throws.
            var count = processDefinitionAuthRepository.modifyAuthUser(originalUserId, newUserId, newUserName);
            result.setMessage(result.getMessage() + "修改授权人成功！影响行数：" + count);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setMessage(result.getMessage() + "修改授权人失败！" + e.getMessage());
        }
        try {
            var count = processDefinitionAuthRepository.modifyProxyUser(originalUserId, newUserId, newUserName);
            result.setMessage(result.getMessage() + "修改委托人成功！影响行数：" + count);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setMessage(result.getMessage() + "修改委托人失败！" + e.getMessage());
        }
        return result;
    }
}
