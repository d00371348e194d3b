/*
 * Broadcasts a text message from a client that passed the inherited token check to every channel
 * in that client's group.
 */
package com.garneno.wotu.wsserver.handler;

import com.garneno.wotu.wsclient.model.event.PushGroupMsgEvent;
import com.garneno.wotu.wsclient.model.resp.PushGroupMsgResp;
import com.garneno.wotu.wsserver.websocket.WotuServerConfig;

import org.tio.core.ChannelContext;
import org.tio.core.Tio;
import org.tio.websocket.common.WsResponse;

public class PushGroupMsgEventHandler extends AuthorizedEventHandler<PushGroupMsgEvent> {

    public PushGroupMsgEventHandler(Class<PushGroupMsgEvent> typeClass) {
        super(typeClass);
    }

    /**
     * 推送分组信息
     * @param pushGroupMsgEvent
     * @param channelContext
     */
    @Override
    protected void handle(PushGroupMsgEvent pushGroupMsgEvent, ChannelContext channelContext) {
        // The group id is read from the channel's "group" property; toString() throws
        // NullPointerException when it is unset, and onText then closes the channel.
        String groupId = channelContext.get("group").toString();
        String msgType = pushGroupMsgEvent.getMsgType();
        String text = pushGroupMsgEvent.getText();
        WsResponse wsResponse = WsResponse.fromText(
                new PushGroupMsgResp(msgType, text, groupId).toJson(),
                WotuServerConfig.CHARSET
        );
        // Sends to all channels bound to groupId in this server's configuration, the sender
        // included when it is bound to that group.
        Tio.sendToGroup(channelContext.tioConfig, groupId, wsResponse);
    }
}
