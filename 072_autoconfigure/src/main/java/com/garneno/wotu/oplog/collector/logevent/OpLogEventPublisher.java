/*
 * Posts each operation log to the shared event bus and returns without waiting for delivery.
 */
package com.garneno.wotu.oplog.collector.logevent;

import com.garneno.wotu.log.model.OptLogDTO;

/**
 * 把操作日志投递到事件总线
 */
public class OpLogEventPublisher {

    public void publish(OptLogDTO optLog) {
        EventBusFactory.getEventBus().post(optLog);
    }
}
