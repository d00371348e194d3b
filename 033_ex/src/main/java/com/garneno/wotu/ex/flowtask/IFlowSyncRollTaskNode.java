package com.garneno.wotu.ex.flowtask;

public interface IFlowSyncRollTaskNode<T extends IFlowContext> {
    /**
     * When true, earlier nodes are rolled back after doTask and the flow stops.
     */
    boolean getRollback();

    /**
     * 执行任务
     *
     * @param context 任务上下文
     * @throws Exception
     */
    void doTask(T context) throws Exception;

    /**
     * 回滚操作，异常回滚与主动回滚均会调用
     *
     * @param context 任务上下文
     * @throws Exception
     */
    void doRollbackTask(T context) throws Exception;
}
