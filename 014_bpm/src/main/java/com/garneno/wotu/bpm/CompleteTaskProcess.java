package com.garneno.wotu.bpm;

import com.garneno.wotu.bpm.event.TaskCompleteEvent;

/**
 * 消费TaskCompleteEvent时需要处理的逻辑
 */
public interface CompleteTaskProcess {

    /**
     * 任务审批完成业务操作
     */
    boolean process(TaskCompleteEvent task);

}
