/*
 * Node contract for tasks run in parallel by doAsyncFlowTask.
 */
package com.garneno.wotu.ex.flowtask;

public interface IFlowASyncTaskNode<T extends IFlowContext> {
    void doTask(T context) throws Exception;
}
