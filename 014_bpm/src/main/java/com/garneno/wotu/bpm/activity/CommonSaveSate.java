/*
 * Camunda delegate bean that sets the workflow state column on a business table row, finding the
 * row by matching the running process's business key against the PK column.
 */
package com.garneno.wotu.bpm.activity;

import com.garneno.wotu.bpm.service.WtBpmService;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean is registered under the interface's name, so lookups by that name resolve to this
 * implementation.
 */
@Service("ICommonSaveSate")
public class CommonSaveSate implements ICommonSaveSate {
    private static final String businessKeyField = "PK";
    private static final String workflowStateField = "workFlowState";

    @Autowired
    private WtBpmService bpmService;

    @Override
    public int setWorkflowState(DelegateExecution execution, String tableName, String workflowState) {
        String businessKey = execution.getProcessBusinessKey();
        // Only the table and state value vary per call; the service's int result is returned
        // unchanged.
        return bpmService.updateBusinessData(tableName, businessKeyField, businessKey, workflowStateField, workflowState);
    }

}
