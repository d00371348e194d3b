package com.garneno.wotu.ex.flowtask;

public interface IFlowTaskNode<T extends IFlowContext> {
    /**
     * When true, the node joins adjacent async nodes in a parallel batch.
     */
    boolean getAsync();

    /**
     * 执行任务
     *
     * @param context 任务上下文
     * @throws Exception
     */
    void doTask(T context) throws Exception;
}
