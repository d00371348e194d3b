/*
 * Login reply carrying just the message type and status code from Resp.
 */
package com.garneno.wotu.wsclient.model.resp;

public class LoginResp extends Resp {

    public LoginResp(String msgType, int code) {
        super(msgType, code);
    }
}
