/*
 * Ping reply with a message; its constructor always passes SUCCESS to Resp as the status.
 */
package com.garneno.wotu.wsclient.model.resp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PingResp extends Resp {

    private String msg;

    public PingResp(String msgType, String msg) {
        super(msgType, SUCCESS);
        this.msg = msg;
    }
}
