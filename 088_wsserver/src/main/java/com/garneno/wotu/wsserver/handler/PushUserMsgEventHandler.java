/*
 * Handles a user push: the event is serialized back to JSON and sent to the connections whose
 * token equals the event's userId, then the sending connection gets a PushUserMsgResp saying
 * whether that send succeeded. Both messages use WotuServerConfig.CHARSET.
 */
package com.garneno.wotu.wsserver.handler;

import com.garneno.wotu.wsclient.model.event.PushUserMsgEvent;
import com.garneno.wotu.wsclient.model.resp.PushUserMsgResp;
import com.garneno.wotu.wsclient.model.resp.Resp;
import com.garneno.wotu.wsserver.websocket.WotuServerConfig;

import org.tio.core.ChannelContext;
import org.tio.core.Tio;
import org.tio.websocket.common.WsResponse;

public class PushUserMsgEventHandler extends AuthorizedEventHandler<PushUserMsgEvent> {

    public PushUserMsgEventHandler(Class<PushUserMsgEvent> typeClass) {
        super(typeClass);
    }

    /**
     * 推送给用户：连接以登录的 token 标识用户，消息原样转给该 token 的连接；发送方收到是否送达
     * @param pushUserMsgEvent
     * @param channelContext
     */
    @Override
    protected void handle(PushUserMsgEvent pushUserMsgEvent, ChannelContext channelContext) {
        // The result is a Boolean object, and it is compared with Boolean.TRUE below, so a null
        // result also counts as FAIL.
        Boolean sent = Tio.sendToToken(channelContext.tioConfig, pushUserMsgEvent.getUserId(),
                WsResponse.fromText(pushUserMsgEvent.toJson(), WotuServerConfig.CHARSET));
        // The group attribute stored on the sender's channel becomes the response's first field;
        // String.valueOf turns a missing attribute into the text "null".
        PushUserMsgResp resp = new PushUserMsgResp(String.valueOf(channelContext.get("group")), pushUserMsgEvent.getMsgType(),
                Boolean.TRUE.equals(sent) ? Resp.SUCCESS : Resp.FAIL, pushUserMsgEvent.getUserId());
        Tio.send(channelContext, WsResponse.fromText(resp.toJson(), WotuServerConfig.CHARSET));
    }
}
