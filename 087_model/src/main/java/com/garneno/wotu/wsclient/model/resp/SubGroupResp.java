/*
 * Reply to a group subscription, carrying the namespace plus the message type and status code from
 * Resp.
 */
package com.garneno.wotu.wsclient.model.resp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubGroupResp extends Resp {

    private String namespace;
    private String subGroups;

    /**
     * Leaves subGroups null until it is assigned through its setter.
     */
    public SubGroupResp(String namespace, String msgType, int code) {
        super(msgType, code);
        this.namespace = namespace;
    }

    public SubGroupResp(String namespace, String msgType, int code, String subGroups) {
        super(msgType, code);
        this.namespace = namespace;
        this.subGroups = subGroups;
    }
}
