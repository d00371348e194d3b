package com.garneno.wotu.camunda.bpm.spi;

/**
 * 通知相关Provider，由接入的业务方实现并配入bean
 */
public interface AsyncApproveNotificationProvider {

    /**
     * 通知审批中报错
     *
     * @param processInstanceId 流程实例id
     * @param bizType           图名
     * @param busiTypeId        业务类型
     * @param userId            用户id
     * @param businessKey       开启流程业务id
     * @param approveVariables  审批元素
     * @param errorMsg          异常信息
     */
    <T> T notifyApproveError(String processInstanceId, String bizType, String busiTypeId, String userId, String businessKey, String approveVariables, String errorMsg);
}
