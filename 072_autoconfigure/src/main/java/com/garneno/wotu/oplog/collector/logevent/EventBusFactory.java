/*
 * Shares one AsyncEventBus whose single worker thread delivers posted operation logs to
 * subscribers one at a time, off the caller's thread.
 */
package com.garneno.wotu.oplog.collector.logevent;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executors;

/**
 * 操作日志事件总线，事件在单独线程中分发，不阻塞业务调用
 */
public class EventBusFactory {

    private static final EventBus EVENT_BUS = new AsyncEventBus("wotu-oplog", Executors.newSingleThreadExecutor());

    public static EventBus getEventBus() {
        return EVENT_BUS;
    }
}
