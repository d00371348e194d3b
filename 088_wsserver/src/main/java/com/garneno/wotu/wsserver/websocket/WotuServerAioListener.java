/*
 * Singleton WebSocket connection listener that keeps the base t-io close handling and adds an info
 * log with the client address, the token and the close remark.
 */
package com.garneno.wotu.wsserver.websocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tio.core.ChannelContext;
import org.tio.websocket.server.WsServerAioListener;

/**
 * WebSocket 连接监听
 */
public class WotuServerAioListener extends WsServerAioListener {

    private static Logger log = LoggerFactory.getLogger(WotuServerAioListener.class);

    public static final WotuServerAioListener me = new WotuServerAioListener();

    private WotuServerAioListener() {
    }

    @Override
    public void onBeforeClose(ChannelContext channelContext, Throwable throwable, String remark, boolean isRemove) throws Exception {
        // The base handler runs first, so its close work is done before the log line is written.
        super.onBeforeClose(channelContext, throwable, remark, isRemove);
        log.info("关闭连接 {}, token -> {}, {}", channelContext.getClientNode(), channelContext.getToken(), remark);
    }
}
