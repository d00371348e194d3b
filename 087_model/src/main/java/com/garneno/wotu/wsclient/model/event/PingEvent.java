/*
 * Ping event with a single text field; the two-argument constructor passes its msgType argument to
 * Event and does not use the MsgType constant.
 */
package com.garneno.wotu.wsclient.model.event;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PingEvent extends Event {

    public static final String MsgType = "Ping";

    private String text;

    public PingEvent() {
    }

    public PingEvent(String msgType, String text) {
        super(msgType);
        this.text = text;
    }
}
