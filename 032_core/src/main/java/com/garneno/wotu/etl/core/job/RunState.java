package com.garneno.wotu.etl.core.job;

/**
 * 任务当前的运行状态
 */
public enum RunState {

    /** 未启动 */
    NotStarted,

    /** 正在初始化 */
    Initializing,

    /** 任务就绪（初始化完毕） */
    Initialized,

    /** 正在同步 */
    Synchronizing,

    /** 正在中断任务 */
    Interrupting,

    /** 任务已经停止 */
    Stopped;

}
