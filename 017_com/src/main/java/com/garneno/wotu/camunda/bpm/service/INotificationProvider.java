/*
 * Declares one hook that turns an approval parameter into an error result whose type the caller
 * chooses.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.vo.approve.ApproveParameter;

public interface INotificationProvider {
    /**
     * 通知服务，来定义最终提供给用户的审批异常消息
     */
    public <T> T notifyApproveError(ApproveParameter preloadResult);
}
