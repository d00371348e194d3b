/*
 * Namespace reply adding a msg text to Resp; the two-argument constructor fills in the MsgType
 * constant as the message type.
 */
package com.garneno.wotu.wsclient.model.resp;

public class NamespaceResp extends Resp {

    public static final String MsgType = "Namespace";

    private String msg;

    public NamespaceResp(int code, String msg) {
        super(MsgType, code);
        this.msg = msg;
    }

    public NamespaceResp(String msgType, int code, String msg) {
        super(msgType, code);
        this.msg = msg;
    }
}
