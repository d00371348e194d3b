package com.garneno.wotu.camunda.bpm.spi;

import com.garneno.wotu.camunda.bpm.vo.ProcessStateChangeNotificationVo;

import java.util.List;

/**
 * Sends process state change notifications asynchronously, or skips them and completes; both
 * methods return counts.
 */
public interface ProcessStateChangeNotificationProvider {

    /**
     * 发送异步 通知列表
     *
     * @param processStateChangeNotifications 待发送的通知列表
     * @return 发送成功条数
     */
    int sendNotifications(List<ProcessStateChangeNotificationVo> processStateChangeNotifications);

    /**
     * 跳过异步通知直接完成
     *
     * @param processInstanceId 流程实例id
     * @return 更新数量
     */
    int complete(String processInstanceId);
}
