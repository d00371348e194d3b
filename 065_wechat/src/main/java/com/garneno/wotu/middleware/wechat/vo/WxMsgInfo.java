/*
 * Carries one outgoing message: recipients as separated ID lists, the message type, the
 * application id, option flags, and one nested body for each supported type. Bean Validation
 * constraints apply to the type and the application id. Every field has a plain getter and setter
 * whose names keep the field's underscores, so bean property names match the field names exactly.
 * Callers set msgtype and fill the body it names, while the other two bodies stay as empty
 * instances.
 */
package com.garneno.wotu.middleware.wechat.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * 微信消息类
 */
@Schema(description = "微信消息类")
public class WxMsgInfo implements Serializable {
    /**
     * Each recipient field is a single string holding several IDs joined by '|', such as "a|b|c"
     * for three users; this class does no splitting or counting.
     */
    @Schema(name = "touser", title = "成员ID列表", description = "成员ID列表（多个接收者用‘|’分隔，最多支持1000个）特殊情况：指定为@all，则向关注该企业应用的全部成员发送", required = false)
    private String touser;

    @Schema(name = "toparty", title = "部门ID列表", description = "多个接收者用‘|’分隔，最多支持100个。当touser为@all时忽略本参数", required = false)
    private String toparty;

    @Schema(name = "totag", title = "标签ID列表", description = "多个接收者用‘|’分隔，最多支持100个。当touser为@all时忽略本参数", required = false)
    private String totag;

    @Schema(name = "msgtype", title = "消息类型", description = "支持文本：text、文本卡片：textcard、图文：news三种类型", required = true)
    @NotNull(message = "消息类型不能为空")
    private String msgtype;
    
    @Schema(name = "agentid", title = "企业应用的id，整型", description = "企业内部开发，可在应用的设置页面查看；第三方服务商，可通过接口 获取企业授权信息 获取该参数值", required = true)
    @NotNull(message = "企业应用的id不能为空")
    @Min(value = 1, message = "企业应用的id不能为空")
    private int agentid;

    /**
     * The flag and interval fields are primitives, so each reads 0 until set rather than being
     * absent.
     */
    @Schema(name = "safe", title = "是否是保密消息", description = "是否是保密消息，0表示可对外分享，1表示不能分享且内容显示水印，默认为0", required = false)
    private int safe;

    @Schema(name = "enable_id_trans", title = "是否开启id转译", description = "是否开启id转译，0表示否，1表示是，默认0", required = false)
    private int enable_id_trans;

    @Schema(name = "enable_duplicate_check", title = "是否开启重复消息检查", description = "是否开启重复消息检查，0表示否，1表示是，默认0", required = false)
    private int enable_duplicate_check;

    @Schema(name = "duplicate_check_interval", title = "是否重复消息检查的时间间隔", description = "是否重复消息检查的时间间隔，默认1800s，最大不超过4小时", required = false)
    private int duplicate_check_interval;

    /**
     * Each body starts as an empty instance, so getText, getTextcard and getNews return an object
     * a caller can fill in place; they become null only if a setter is passed null.
     */
    @Schema(name = "text", title = "文本消息实体", description = "msgtype为text时必填", required = false)
    private WxContent text = new WxContent();

    @Schema(name = "textcard", title = "文本卡片消息实体", description = "msgtype为textcard时必填", required = false)
    private WxTextcard textcard = new WxTextcard();

    @Schema(name = "news", title = "图文消息实体", description = "msgtype为news时必填", required = false)
    private WxTWmsg news = new WxTWmsg();

    public String getTouser() {
        return touser;
    }

    public String getToparty() {
        return toparty;
    }

    public String getTotag() {
        return totag;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public int getAgentid() {
        return agentid;
    }

    public int getSafe() {
        return safe;
    }

    public int getEnable_id_trans() {
        return enable_id_trans;
    }

    public int getEnable_duplicate_check() {
        return enable_duplicate_check;
    }

    public int getDuplicate_check_interval() {
        return duplicate_check_interval;
    }

    public WxContent getText() {
        return text;
    }

    public WxTextcard getTextcard() {
        return textcard;
    }

    public WxTWmsg getNews() {
        return news;
    }

    public void setTouser(final String touser) {
        this.touser = touser;
    }

    public void setToparty(final String toparty) {
        this.toparty = toparty;
    }

    public void setTotag(final String totag) {
        this.totag = totag;
    }

    public void setMsgtype(final String msgtype) {
        this.msgtype = msgtype;
    }

    public void setAgentid(final int agentid) {
        this.agentid = agentid;
    }

    public void setSafe(final int safe) {
        this.safe = safe;
    }

    public void setEnable_id_trans(final int enable_id_trans) {
        this.enable_id_trans = enable_id_trans;
    }

    public void setEnable_duplicate_check(final int enable_duplicate_check) {
        this.enable_duplicate_check = enable_duplicate_check;
    }

    public void setDuplicate_check_interval(final int duplicate_check_interval) {
        this.duplicate_check_interval = duplicate_check_interval;
    }

    /**
     * Replaces the whole nested body, discarding anything already filled into the initial empty
     * instance.
     */
    public void setText(final WxContent text) {
        this.text = text;
    }

    public void setTextcard(final WxTextcard textcard) {
        this.textcard = textcard;
    }

    public void setNews(final WxTWmsg news) {
        this.news = news;
    }

}
