/*
 * Binds the sending connection to each group named in the event's comma-separated subGroups, then
 * replies on that same connection with a SubGroupResp carrying the event's namespace and the raw
 * subGroups string.
 */
package com.garneno.wotu.wsserver.handler;

import com.garneno.wotu.wsclient.model.event.SubGroupEvent;
import com.garneno.wotu.wsclient.model.resp.Resp;
import com.garneno.wotu.wsclient.model.resp.SubGroupResp;
import com.garneno.wotu.wsserver.websocket.WotuServerConfig;

import org.tio.core.ChannelContext;
import org.tio.core.Tio;
import org.tio.utils.hutool.StrUtil;
import org.tio.websocket.common.WsResponse;

public class SubGroupEventHandler extends AuthorizedEventHandler<SubGroupEvent> {

    public SubGroupEventHandler(Class<SubGroupEvent> typeClass) {
        super(typeClass);
    }

    /**
     * 订阅分组，subGroups 以逗号分隔，通道同时绑定这些分组
     * @param subGroupEvent
     * @param channelContext
     */
    @Override
    protected void handle(SubGroupEvent subGroupEvent, ChannelContext channelContext) {
        String subGroups = subGroupEvent.getSubGroups();
        for (String group : StrUtil.split(subGroups, ",")) {
            // Blank pieces, such as the one from "a,,b" or from a trailing comma, are skipped, and
            // the others are trimmed, so "a, b" binds the groups "a" and "b".
            if (StrUtil.isNotBlank(group)) {
                Tio.bindGroup(channelContext, group.trim());
            }
        }
        // The reply always reports SUCCESS and echoes subGroups untrimmed, even when every piece
        // was blank and no group was bound.
        WsResponse wsResponse = WsResponse.fromText(
                new SubGroupResp(subGroupEvent.getNamespace(), subGroupEvent.getMsgType(), Resp.SUCCESS, subGroups).toJson(),
                WotuServerConfig.CHARSET
        );
        Tio.send(channelContext, wsResponse);
    }
}
