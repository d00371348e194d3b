/*
 * Holds the result of a message send: a numeric return code with its text, the recipient IDs that
 * were rejected, a message id and a response code. It is a passive bean with getters and setters
 * and no logic. The underscore in response_code is kept in its accessor names, so the property
 * name matches the field.
 */
package com.garneno.wotu.middleware.wechat.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 微信发送消息返回类
 */
@Schema(description = "微信发送消息返回类")
public class WxMsgResponse implements Serializable {
    /**
     * A primitive, so an instance built without a code reads 0, while the String fields left unset
     * stay null.
     */
    @Schema(name = "errcode", title = "返回码", description = "返回码")
    private int errcode;
    @Schema(name = "errmsg", title = "对返回码的文本描述内容", description = "对返回码的文本描述内容")
    private String errmsg;
    /**
     * Rejected IDs are held as one string for each kind rather than as a list, so a caller that
     * needs single IDs must split the string.
     */
    @Schema(name = "invaliduser", title = "不合法的userid，不区分大小写，统一转为小写", description = "不合法的userid，不区分大小写，统一转为小写")
    private String invaliduser;
    @Schema(name = "invalidparty", title = "不合法的partyid", description = "不合法的partyid")
    private String invalidparty;
    @Schema(name = "invalidtag", title = "不合法的标签id", description = "不合法的标签id")
    private String invalidtag;
    @Schema(name = "unlicenseduser", title = "没有基础接口许可(包含已过期)的userid", description = "没有基础接口许可(包含已过期)的userid")
    private String unlicenseduser;
    /**
     * msgid is kept as a String, so its value is stored verbatim with no numeric parsing.
     */
    @Schema(name = "msgid", title = "消息id，用于撤回应用消息", description = "消息id，用于撤回应用消息")
    private String msgid;
    @Schema(name = "response_code", title = "响应码", description = "仅消息类型为“按钮交互型”，“投票选择型”和“多项选择型”的模板卡片消息返回，应用可使用response_code调用更新模版卡片消息接口，24小时内有效，且只能使用一次")
    private String response_code;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getInvaliduser() {
        return invaliduser;
    }

    public String getInvalidparty() {
        return invalidparty;
    }

    public String getInvalidtag() {
        return invalidtag;
    }

    public String getUnlicenseduser() {
        return unlicenseduser;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getResponse_code() {
        return response_code;
    }

    public void setErrcode(final int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(final String errmsg) {
        this.errmsg = errmsg;
    }

    public void setInvaliduser(final String invaliduser) {
        this.invaliduser = invaliduser;
    }

    public void setInvalidparty(final String invalidparty) {
        this.invalidparty = invalidparty;
    }

    public void setInvalidtag(final String invalidtag) {
        this.invalidtag = invalidtag;
    }

    public void setUnlicenseduser(final String unlicenseduser) {
        this.unlicenseduser = unlicenseduser;
    }

    public void setMsgid(final String msgid) {
        this.msgid = msgid;
    }

    public void setResponse_code(final String response_code) {
        this.response_code = response_code;
    }

}
