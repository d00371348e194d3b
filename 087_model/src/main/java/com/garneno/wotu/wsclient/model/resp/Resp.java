/*
 * Base reply model with a message type and numeric status code, which toJson serializes;
 * subclasses add their own fields.
 */
package com.garneno.wotu.wsclient.model.resp;

import lombok.Getter;
import lombok.Setter;
import org.tio.utils.json.Json;

@Setter
@Getter
public class Resp {

    /**
     * Expected values for code, following HTTP numbering.
     */
    public static final int SUCCESS = 200;
    public static final int FAIL = 500;

    private String msgType;
    private int code;

    public Resp(String msgType, int code) {
        this.msgType = msgType;
        this.code = code;
    }

    public String toJson() {
        return Json.toJson(this);
    }

}
