package com.garneno.wotu.etl.core.job;

/**
 * 任务停止的状态
 */
public enum StoppedState {

    /** 未知 */
    Unknown,

    /** 执行成功 */
    Successful,

    /** 执行失败 */
    Failure,

    /** 被中断（未完成任务） */
    Interrupted;

}
