/*
 * Contract for a shared BPM step that sets a document's workflow state, annotated with catalog and
 * description metadata for the component and for each parameter.
 */
package com.garneno.wotu.bpm.activity;

import com.garneno.wotu.bpm.annotation.BpmComponentDescription;

import org.camunda.bpm.engine.delegate.DelegateExecution;

@BpmComponentDescription(author = "jd", catalog = "通用方法", description = "设置单据的WorkflowState", startId = "&GLOBAL&")
public interface ICommonSaveSate {

    /**
     * Unlike the type-level annotation, this method-level one sets no startId.
     */
    @BpmComponentDescription(author = "jdoe", catalog = "通用方法", description = "设置单据的WorkflowState")
    public int setWorkflowState(@BpmComponentDescription(description = "BPM执行委托对象") DelegateExecution execution,
                                @BpmComponentDescription(description = "表名") String tableName,
                                @BpmComponentDescription(description = "需要设置的WorkflowState值") String workflowState);
}
