package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.vo.ProcessStateChangeNotificationVo;
import com.garneno.wotu.camunda.bpm.vo.TransientTaskCompleteVo;

import java.util.List;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.DelegateTask;

//工作流状态变更通知服务提供者
public interface ProcessStateChangeNotificationProvider {

    //发送 工作流状态变更 相关事件 Topic通知
    public int sendNotification(ProcessStateChangeNotificationVo vo);

    //发送 List<工作流状态变更 相关事件> Topic通知
    public int sendNotifications(List<ProcessStateChangeNotificationVo> vos);

    //工作流引擎回调 完成通知
    public int complete(String procInstId);

    //非工作流实例审核
    public int transientTaskComplete(TransientTaskCompleteVo vo);

    //根据 Task 构建 List<ProcessStateChangeNotificationVo>
    public List<ProcessStateChangeNotificationVo> buildNotification(DelegateTask task);

    //根据 Execution 构建 单一工作流状态变更 事件
    public ProcessStateChangeNotificationVo buildNotification(DelegateExecution execution, String eventName);

    //工作流引擎保存 List<工作流状态变更 相关内容> 数据
    public int saveNotification(List<ProcessStateChangeNotificationVo> vos);
}
