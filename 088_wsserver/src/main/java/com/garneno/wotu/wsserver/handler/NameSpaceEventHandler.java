/*
 * Routes generic Event objects through the token check of its parent, then does nothing with the
 * event itself.
 */
package com.garneno.wotu.wsserver.handler;

import com.garneno.wotu.wsclient.model.event.Event;

import org.tio.core.ChannelContext;

/**
 * 需要鉴权的通用事件处理器，目前不做任何处理
 */
public class NameSpaceEventHandler extends AuthorizedEventHandler<Event> {
    public NameSpaceEventHandler() {
        super(Event.class);
    }

    @Override
    public void handle(Event event, ChannelContext channelContext) {
    }

}
