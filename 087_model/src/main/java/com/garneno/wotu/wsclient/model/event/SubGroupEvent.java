/*
 * Event subtype for group subscription messages, adding a subGroups string; MsgType holds its type
 * name.
 */
package com.garneno.wotu.wsclient.model.event;

import lombok.Getter;

@Getter
public class SubGroupEvent extends Event {

    public static final String MsgType = "SubGroup";

    private String subGroups;

    public SubGroupEvent(String msgType, String subGroups) {
        super(msgType);

        this.subGroups = subGroups;
    }
}
