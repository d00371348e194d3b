/*
 * Adds abstract getTopic and getPrefix to the inherited event-bus settings; concrete subclasses
 * must supply both.
 */
package com.garneno.wotu.mq.rabbitmq.event.base;

import com.garneno.wotu.mq.rabbitmq.eventsourcing.EventConfig;

/**
 * 按环境/分支拆分的事件设置: 子类给出主题与前缀, 事件队列名为 "前缀.主题"
 */
public abstract class BaseEventBranchSplitConfig extends EventConfig {

    public abstract String getTopic();

    public abstract String getPrefix();
}
