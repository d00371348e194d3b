/*
 * Event holding a target group and a text; MsgType holds the "PushGroup" type name, and the full
 * constructor sets the type through Event.
 */
package com.garneno.wotu.wsclient.model.event;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PushGroupMsgEvent extends Event {

    public static final String MsgType = "PushGroup";

    private String group;

    private String text;

    public PushGroupMsgEvent() {
    }

    public PushGroupMsgEvent(String msgType, String group, String text) {
        super(msgType);
        this.group = group;
        this.text = text;
    }
}
