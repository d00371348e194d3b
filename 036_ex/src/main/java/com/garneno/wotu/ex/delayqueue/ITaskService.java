package com.garneno.wotu.ex.delayqueue;

/**
 * Implementations run the delayed job identified by taskid.
 */
public interface ITaskService {
    /**
     * 任务执行
     * @param taskid 延迟任务。
     */
    void exeTask(String taskid);
}
