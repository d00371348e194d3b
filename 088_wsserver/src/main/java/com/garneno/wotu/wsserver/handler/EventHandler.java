package com.garneno.wotu.wsserver.handler;

import com.garneno.wotu.wsclient.model.event.Event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tio.core.ChannelContext;

/**
 * 事件处理器人基类
 *
 * @param <E> 事件类
 */
public abstract class EventHandler<E extends Event> {

    protected static final Logger LOGGER = org.slf4j.LoggerFactory.getLogger(EventHandler.class);

    /**
     * event对应的字节码实例
     */
    protected Class<E> typeClass;

    public EventHandler(Class<E> typeClass) {
        this.typeClass = typeClass;
    }

    /**
     * 将文本消息转换为事件后交给处理器处理
     *
     * @param text            消息
     * @param channelContext
     */
    public void handle(String text, ChannelContext channelContext) {
        E event = (E) Event.toEvent(text, typeClass);
        handle(event, channelContext);
    }

    /**
     * 消息处理器处理消息，只有经过accept后返回 true 的消息才会得到处理
     *
     * @param event
     * @param channelContext
     */
    protected abstract void handle(E event, ChannelContext channelContext);

    /**
     * 消息是否会被当前handler对象处理
     *
     * @param channelContext 客户端通道
     * @return 是否会被消息处理
     */
    public boolean accept(ChannelContext channelContext) {
        return true;
    }

    public Class<E> getTypeClass() {
        return typeClass;
    }
}
