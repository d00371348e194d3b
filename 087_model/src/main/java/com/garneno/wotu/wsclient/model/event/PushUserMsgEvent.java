/*
 * Event holding a user id and a text; PushUserMsgEventHandler delivers it to the connections bound
 * to that id as their token.
 */
package com.garneno.wotu.wsclient.model.event;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PushUserMsgEvent extends Event {

    public static final String MsgType = "PushUser";

    private String userId;

    private String text;

    public PushUserMsgEvent() {
    }

    public PushUserMsgEvent(String msgType, String userId, String text) {
        super(msgType);
        this.userId = userId;
        this.text = text;
    }
}
