package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.vo.OperationResult;

/**
 * Administrative operations on process definitions and instances. Each one reports its outcome
 * through an OperationResult. The array variants take several process instance ids in one call.
 * The single-id variants take one id.
 */
public interface WorkFlowService {


    /**
     * 重置任务
     *
     * @param procDefId 流程定义id
     */
    OperationResult resetByProcDefId(String procDefId);

    /**
     * 重置任务
     *
     * @param procInstId 流程实例Id
     */
    OperationResult resetByProcInstId(String procInstId);

    /**
     * 重新计算流程的任务集合
     *
     * @param procInstId 流程实例Id
     */
    OperationResult recalculateByProcInstId(String procInstId);


    /**
     * 重新计算流程的任务集合
     *
     * @param procDefId 流程定义id
     */
    OperationResult recalculateByProcDefId(String procDefId);

    /**
     * 重新计算流程的任务集合
     *
     * @param procInstIds 流程实例id列表
     */
    OperationResult recalculateByProcInstIds(String[] procInstIds);


    /**
     * 删除流程实例
     *
     * @param procInstId 流程实例Id
     */
    OperationResult deleteByProcInstId(String procInstId);


    /**
     * 删除流程实例
     *
     * @param procInstIds 流程实例Id列表
     */
    OperationResult deleteByProcInstIds(String[] procInstIds);


    /**
     * 修改用户代理
     *
     * @param userId      用户id,被代理人
     * @param proxyUserId 代理人用户id
     * @param authType    代理类型
     */
    OperationResult modifyAuthProxy(String userId, String proxyUserId, String authType);


}
