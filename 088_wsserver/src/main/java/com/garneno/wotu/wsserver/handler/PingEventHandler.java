/*
 * Answers a ping event with a "pong" reply on the same channel, with no token check because it
 * extends EventHandler directly.
 */
package com.garneno.wotu.wsserver.handler;

import com.garneno.wotu.wsclient.model.event.PingEvent;
import com.garneno.wotu.wsclient.model.resp.PingResp;
import com.garneno.wotu.wsserver.websocket.WotuServerConfig;

import org.tio.core.ChannelContext;
import org.tio.core.Tio;
import org.tio.websocket.common.WsResponse;

public class PingEventHandler extends EventHandler<PingEvent> {

    public PingEventHandler(Class<PingEvent> typeClass) {
        super(typeClass);
    }

    @Override
    protected void handle(PingEvent event, ChannelContext channelContext) {
        String msgType = event.getMsgType();
        // The reply echoes the incoming msgType, so a ping with msgType "Ping" gets a PingResp
        // carrying "Ping" and "pong", serialised to JSON and encoded as UTF-8.
        WsResponse wsResponse = WsResponse.fromText(new PingResp(msgType, "pong").toJson(), WotuServerConfig.CHARSET);
        Tio.send(channelContext, wsResponse);
    }
}
