package com.garneno.wotu.ex.flowtask;

/**
 * Nodes run in list order; the first exception stops the rest.
 */
public interface IFlowSyncTaskNode<T extends IFlowContext> {
    /**
     * 执行任务
     *
     * @param context 任务上下文
     * @throws Exception
     */
    void doTask(T context) throws Exception;
}
