/*
 * Completes a Camunda task for a TaskCompleteEvent inside one Spring transaction. An optional
 * CompleteTaskProcess hook runs first. If it succeeds, a conditional update reactivates the
 * suspended task row, and the task is completed only when that update matched. The Boolean result
 * tells the consumer whether to acknowledge.
 */
package com.garneno.wotu.bpm.consumer;

import com.garneno.wotu.MapBuilder;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.bpm.CompleteTaskProcess;
import com.garneno.wotu.bpm.event.TaskCompleteEvent;
import com.garneno.wotu.bpm.service.WtBpmCommonDao;
import com.garneno.wotu.bpm.service.WtBpmService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * @goal 流程审批逻辑处理
 */
@Component
public class TaskCompleteService {
    private static final Logger log = LoggerFactory.getLogger(TaskCompleteService.class);
    @Autowired
    WtBpmCommonDao wtBpmCommonDao;
    @Autowired
    private WtBpmService wtBpmService;
    @Autowired(required = false)
    private CompleteTaskProcess process;
    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;



    @Transactional
    public Boolean processMessage(TaskCompleteEvent task) {
        // A blank task id is treated as already handled and returns true, so such a message is
        // still acknowledged.
        if (StringUtils.isNotBlank(task.getTaskId())) {
            try {
                //业务操作
                boolean isProcess = true;
                if (process != null) {
                    // With no hook bean present the business step counts as done. The hook also
                    // runs again on repeated deliveries, since it precedes the state check.
                    isProcess = process.process(task);
                }
                if (isProcess) {
                    Map updateParam = MapBuilder.newLinkedHashMap().put("taskId", task.getTaskId()).getMap();
                    // In Camunda, suspension state 2 means suspended and 1 means active. Matching
                    // only rows still at 2 makes a repeated message update 0 rows, so it skips
                    // completion.
                    String sql = "update ACT_RU_TASK set SUSPENSION_STATE_ = 1 where ID_ =:taskId and SUSPENSION_STATE_=2";
                    int rz = jdbcTemplate.update(sql, updateParam);
                    if (rz > 0) {
                        wtBpmService.complete(task.getTaskId(), task.getVariables());
                        log.info("bpm--->任务审批完成:taskId:{}", task.getTaskId());
                    } else {
                        log.info("bpm--->taskId:{}已处理", task.getTaskId());
                    }
                } else {
                    log.error("bpm--->任务审批出现错误:CompleteTaskProcess.process()返回false,taskId:{}", task.getTaskId());
                    return false;
                }
            } catch (Exception e) {
                log.error("bpm--->任务审批出现异常:taskId:{},error:{}", task.getTaskId(), e.toString());
                // Rethrowing lets Spring roll back the transaction by its default rule for
                // unchecked exceptions, undoing the state change, and leaves the message
                // unacknowledged.
                throw e;
            }
        } else {
            log.info("bpm--->taskId:{}已处理", task.getTaskId());
        }
        return true;
    }
}
