package com.garneno.wotu.etl.core.job;

/**
 * 同步任务的状态
 */
public enum SynchronizeState {

    /** 未开始 */
    NotStarted,

    /** 提取中 */
    Extracting,

    /** 转换中 */
    Transform,

    /** 加载中 */
    Loading,

    /** 结束 */
    End;

}
