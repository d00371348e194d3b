/*
 * Base for event handlers that run only for connections whose bound token is non-blank and present
 * in the Redis token set. Failing either check closes the connection and rejects the event.
 */
package com.garneno.wotu.wsserver.handler;

import com.garneno.wotu.wsclient.model.event.Event;
import com.garneno.wotu.wsserver.redis.RedisUtil;
import com.garneno.wotu.wsserver.websocket.WotuServerConfig;

import org.tio.core.ChannelContext;
import org.tio.core.Tio;
import org.tio.utils.hutool.StrUtil;

/**
 * 需要权限验证的事件处理器
 * @param <E>
 */
public abstract class AuthorizedEventHandler<E extends Event> extends EventHandler<E> {
    public AuthorizedEventHandler(Class<E> typeClass) {
        super(typeClass);
    }

    @Override
    public boolean accept(ChannelContext channelContext) {
        String token = channelContext.getToken();
        if (StrUtil.isBlank(token)) {
            Tio.close(channelContext, "token 不存在");
            return false;
        }
        // RedisUtil.sismember reports false when Redis fails, so a Redis error also closes the
        // connection.
        if (!RedisUtil.sismember(WotuServerConfig.REDIS_TOKENS, token)) {
            Tio.close(channelContext, "token 不存在");
            return false;
        }
        return true;
    }
}
