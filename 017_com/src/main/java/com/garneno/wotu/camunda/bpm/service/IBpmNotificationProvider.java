package com.garneno.wotu.camunda.bpm.service;

/**
 * Callers choose T at the call site; arguments run taskName, startorId, errorInfo, in that order.
 */
public interface IBpmNotificationProvider {

    /**
     * 告知审核人审核异常
     *
     * @param branchId  公司/分子公司代码
     * @param startId   发起人的id
     * @param instId    审核的流程实例id
     * @param auditorId 审核人id
     * @param taskName  任务名称
     * @param errorInfo 审核异常的文本描述
     * @param startorId 发起人id
     * @return 是否告知成功
     */
    <T> T notifyApproveError(String branchId, String startId, String instId, String auditorId, String taskName, String startorId, String errorInfo);
}
