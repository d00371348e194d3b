/*
 * Reply to pushing a message to a user, adding the namespace and target user id to the message
 * type and status code.
 */
package com.garneno.wotu.wsclient.model.resp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PushUserMsgResp extends Resp {

    private String namespace;
    private String userId;

    public PushUserMsgResp(String namespace, String msgType, int code, String userId) {
        super(msgType, code);
        this.namespace = namespace;
        this.userId = userId;
    }


}
