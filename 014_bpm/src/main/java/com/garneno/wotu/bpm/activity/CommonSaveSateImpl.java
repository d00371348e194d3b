/*
 * Spring service that writes a workflow state value into one business table row, finding that row
 * by the process business key of the running Camunda execution.
 */
package com.garneno.wotu.bpm.activity;

import com.garneno.wotu.bpm.service.WtBpmCommonDao;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ICommonSaveSate")
public class CommonSaveSateImpl implements ICommonSaveSate {

    private static final String businessKeyField = "PK";
    private static final String workflowStateField = "workFlowState";

    @Autowired
    private WtBpmCommonDao commonDao;

    @Override
    public int setWorkflowState(DelegateExecution execution, String tableName, String workflowState) {
        //wotu中所有业务表，主键字段都为PK
        String businessKey = execution.getProcessBusinessKey();
        // Returns whatever count saveState reports; if the process has no business key, null is
        // passed on as the key value.
        return commonDao.saveState(tableName, businessKeyField, businessKey, workflowStateField, workflowState);

    }
}
