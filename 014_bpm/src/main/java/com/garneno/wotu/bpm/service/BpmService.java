/*
 * Wraps Camunda's runtime, task and repository services to start, complete and delete process
 * work, and to collect and check sequence-flow conditions. `getAllExpression(String)` walks a
 * definition's activities and their outgoing transitions, collecting each condition keyed by its
 * text. The key-based and list-based overloads resolve latest versions and feed into that method.
 * `validateExpression` builds on those lookups and runs `ValidateExpressionCommand` through the
 * engine's command executor for each collected condition.
 */
package com.garneno.wotu.bpm.service;

import com.google.common.collect.Maps;
import com.garneno.wotu.bpm.cmd.ValidateExpressionCommand;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.assertj.core.util.Strings;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.impl.Condition;
import org.camunda.bpm.engine.impl.ServiceImpl;
import org.camunda.bpm.engine.impl.core.model.PropertyKey;
import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.impl.pvm.PvmTransition;
import org.camunda.bpm.engine.impl.pvm.process.ActivityImpl;
import org.camunda.bpm.engine.impl.pvm.process.TransitionImpl;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmService {
    private static final Logger log = LoggerFactory.getLogger(BpmService.class);
    @Autowired
    private TaskService taskService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private RepositoryService repositoryService;

    /**
     * `startProcessInstanceByKey` picks the latest deployed version of the key; the definition is
     * read back only to log which version that was.
     */
    public String start(String flowId, String businessKey, Map<String, Object> vals) {
        ProcessInstance instance = runtimeService.startProcessInstanceByKey(flowId, businessKey, vals);
        ProcessDefinition def = repositoryService.getProcessDefinition(instance.getProcessDefinitionId());
        log.info("bpm 启动版本:" + def.getVersion());
        return instance.getId();
    }

    public String start(String flowId, Map<String, Object> vals) {
        ProcessInstance instance = runtimeService.startProcessInstanceByKey(flowId, vals);
        ProcessDefinition def = repositoryService.getProcessDefinition(instance.getProcessDefinitionId());
        log.info("bpm 启动版本:" + def.getVersion());
        return instance.getId();

    }


    /**
     * The local `approveuserid` is an empty string unless `vals` marks the call with `_SOURCE` =
     * `SYSTEMJOB`, in which case it is `SystemUser`. The null check lets callers pass no
     * variables.
     */
    public void complete(String taskId, Map<String, Object> vals) {
        String userId = "";
        if (vals != null && "SYSTEMJOB".equals(vals.get("_SOURCE"))) {
            userId = "SystemUser";
        }
        //处理人ID
        taskService.setVariableLocal(taskId, "approveuserid", userId);
        // The variable is set before completion, while the task still exists.
        taskService.complete(taskId, vals);

    }

    public void delete(String taskId, String reason) {
        runtimeService.deleteProcessInstance(taskId, reason);
    }


    /**
     * 获取Task之后判断的表达式
     */
    public Map<String, Condition> getAllExpression(List<ProcessDefinition> defs) {
        // The linked map keeps discovery order, and `putIfAbsent` means that when two definitions
        // share a condition text, the first definition in the list supplies the value.
        Map<String, Condition> exps = Maps.newLinkedHashMap();
        for (ProcessDefinition def : defs) {
            Map<String, Condition> r = getAllExpression(def.getId());
            r.forEach(exps::putIfAbsent);
        }
        return exps;
    }

    public Map<String, Condition> getAllExpression(String defId) {
        Map<String, Condition> exps = Maps.newLinkedHashMap();
        ProcessDefinitionEntity def = (ProcessDefinitionEntity) repositoryService.getProcessDefinition(defId);
        for (ActivityImpl act : def.getActivities()) {
            for (PvmTransition tran : act.getOutgoingTransitions()) {
                TransitionImpl t = (TransitionImpl) tran;
                // Only conditional transitions are collected. Because entries are keyed by text,
                // identical conditions on several transitions collapse into the first one found.
                if (t.getProperties().contains(new PropertyKey("condition"))) {
                    String text = (String) t.getProperties().get(new PropertyKey<>("conditionText"));
                    Condition exp = (Condition) t.getProperties().get(new PropertyKey<>("condition"));
                    exps.putIfAbsent(text, exp);
                }
            }
        }

        return exps;

    }

    public Map<String, Condition> getAllExpressionByKey(String key) {
        // `singleResult` yields null when no definition has the key, so the next line then throws;
        // `validateExpression` catches this per key.
        ProcessDefinition def = repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).latestVersion().singleResult();
        return getAllExpression(def.getId());
    }

    public Map<String, Condition> getAllExpressionByKey(String[] keys) {
        List<ProcessDefinition> def = repositoryService.createProcessDefinitionQuery().processDefinitionKeysIn(keys).latestVersion().list();
        return getAllExpression(def);
    }


    /**
     * 返回 key(或 key-表达式) 对应的异常信息
     */
    public Map<String, String> validateExpression(String[] keys, DelegateExecution delegateExecution) {

        // `expressions` gathers the conditions to check, keyed by key and condition text; `ret`
        // gathers the failures.
        Map<String, Condition> expressions = Maps.newLinkedHashMap();
        Map<String, String> ret = Maps.newLinkedHashMap();
        for (String k : keys) {
            try {
                Map<String, Condition> exp = getAllExpressionByKey(k);
                exp.forEach((kk, v) -> {
                    // For example, key `order` and condition text `${amount > 100}` give the entry
                    // `order-${amount > 100}`.
                    expressions.putIfAbsent(k + "-" + kk, v);
                });
            } catch (Exception ex) {
                // A lookup failure is keyed by the bare key. The value is the message followed by
                // the root cause's message, or the literal `null`. For example, message `x` with
                // no root cause gives `xnull`; a null message gives just `null`.
                ret.putIfAbsent(k, ex.getMessage() == null ? "null" : ex.getMessage() + (ExceptionUtils.getRootCause(ex) == null ? "null" : ExceptionUtils.getRootCause(ex).getMessage()));
            }
        }

        for (String e : expressions.keySet()) {
            //校验表达式
            String r = ((ServiceImpl) runtimeService).getCommandExecutor().execute(new ValidateExpressionCommand(expressions.get(e), delegateExecution));
            // Null or empty means the condition passed; only non-empty results are recorded.
            if (!Strings.isNullOrEmpty(r)) {
                ret.putIfAbsent(e, r);
            }
        }
        return ret;
    }
}
