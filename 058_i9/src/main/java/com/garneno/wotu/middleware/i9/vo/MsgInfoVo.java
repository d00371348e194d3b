package com.garneno.wotu.middleware.i9.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garneno.wotu.middleware.i9.vo.pub.PubPicModel;
import com.garneno.wotu.middleware.validate.customanno.StrMaxLength;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;

@Schema(title = "I9消息")
public class MsgInfoVo implements Serializable {

    @Schema(title = "消息内容", required = true, maxLength = 4000, minLength = 1)
    @NotNull(message = "消息内容不能为空")
    @JsonProperty("msg")
    @StrMaxLength(value = 4000, message = "消息内容不能超过4000位")
    private String msg;

    @Schema(title = "如果想让链接地址携带用户身份（ticket），请传入轻应用ID（appid）")
    @JsonProperty("appId")
    private String appId;

    @Schema(title = "appSecret")
    @JsonProperty("appSecret")
    private String appSecret;

    /**
     * staffIds and openIds are separate lists, and no annotation requires either one to be
     * present.
     */
    @Schema(title = "ZIY码")
    @JsonProperty("staffIds")
    private List<String> staffIds;

    @Schema(title = "openId")
    @JsonProperty("openIds")
    private List<String> openIds;

    @Schema(title = "链接地址")
    @JsonProperty("url")
    private String url;

    /**
     * A JSON null replaces the false default, so getTodo can return null as well as true or false.
     */
    @Schema(title = "是否关联待办，链接消息时可选填")
    @JsonProperty("todo")
    private Boolean todo = false;

    @Schema(title = "代码id")
    @JsonProperty("todoSourceId")
    private String todoSourceId;

    @Schema(title = "代办分类")
    @JsonProperty("todoTagId")
    private String todoTagId;

    @Schema(title = "标题")
    @JsonProperty("title")
    private String title;

    @Schema(title = "类型（1-纯文本、2-文本链接消息、3-附件链接消息、4-代办消息）", required = true, maxLength = 1, minLength = 1)
    @NotNull(message = "消息类型不能为空")
    @JsonProperty("msgType")
    private String msgType="1";

    /**
     * model and list are null unless the client sends them, and no validation ties them to
     * msgType.
     */
    @Schema(title = "排版展现模板，格式为整型")
    @JsonProperty("model")
    private Integer model;

    @Schema(title = "发布信息列表，格式为包含发布信息JSON对象的JSON数组")
    @JsonProperty("list")
    private List<PubPicModel> list;

    public String getMsg() {
        return msg;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public List<String> getStaffIds() {
        return staffIds;
    }

    public List<String> getOpenIds() {
        return openIds;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getTodo() {
        return todo;
    }

    public String getTodoSourceId() {
        return todoSourceId;
    }

    public String getTodoTagId() {
        return todoTagId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsgType() {
        return msgType;
    }

    public Integer getModel() {
        return model;
    }

    public List<PubPicModel> getList() {
        return list;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "msg")
    public void setMsg(final String msg) {
        this.msg = msg;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "appId")
    public void setAppId(final String appId) {
        this.appId = appId;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "appSecret")
    public void setAppSecret(final String appSecret) {
        this.appSecret = appSecret;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "staffIds")
    public void setStaffIds(final List<String> staffIds) {
        this.staffIds = staffIds;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "openIds")
    public void setOpenIds(final List<String> openIds) {
        this.openIds = openIds;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "url")
    public void setUrl(final String url) {
        this.url = url;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "todo")
    public void setTodo(final Boolean todo) {
        this.todo = todo;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "todoSourceId")
    public void setTodoSourceId(final String todoSourceId) {
        this.todoSourceId = todoSourceId;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "todoTagId")
    public void setTodoTagId(final String todoTagId) {
        this.todoTagId = todoTagId;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "title")
    public void setTitle(final String title) {
        this.title = title;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "msgType")
    public void setMsgType(final String msgType) {
        this.msgType = msgType;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "model")
    public void setModel(final Integer model) {
        this.model = model;
    }

    @com.fasterxml.jackson.annotation.JsonProperty(value = "list")
    public void setList(final List<PubPicModel> list) {
        this.list = list;
    }
}
