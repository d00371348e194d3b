/*
 * Holds the one static publisher that the aspect hands every operation log to; while it is null,
 * nothing is published.
 */
package com.garneno.wotu.oplog.collector;

import com.garneno.wotu.oplog.collector.logevent.OpLogEventPublisher;

/**
 * 操作日志的发布入口，publisher 由自动配置设置
 */
public class OpLogCollector {

    public static OpLogEventPublisher publisher;
}
