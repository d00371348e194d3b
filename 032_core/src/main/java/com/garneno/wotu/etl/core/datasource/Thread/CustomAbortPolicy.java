/*
 * Rejects a task the pool cannot take by throwing RejectedExecutionException with the fixed
 * message "taskReject", which callers match on.
 */
package com.garneno.wotu.etl.core.datasource.Thread;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池满时拒绝任务, 调用方以消息 "taskReject" 识别
 */
public class CustomAbortPolicy implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        throw new RejectedExecutionException("taskReject");
    }
}
