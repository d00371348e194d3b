/*
 * Reply to a group push holding the text and the group id; the constructor always passes SUCCESS
 * to Resp, so every instance starts out as a success.
 */
package com.garneno.wotu.wsclient.model.resp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PushGroupMsgResp extends Resp {

    private String text;
    private String groupId;

    public PushGroupMsgResp(String msgType, String text, String groupId) {
        super(msgType, SUCCESS);
        this.text = text;
        this.groupId = groupId;
    }
}
