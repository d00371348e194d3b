package com.garneno.wotu.middleware.i9.vo.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TodoOpenAction implements Serializable {
    /**
     * 源项id
     */
    @JSONField(name = "sourceitemid")
    @JsonProperty("sourceitemid")
    public String sourceItemId;
    /**
     * 开发者AppId
     */
    @JSONField(name = "sourcetype")
    @JsonProperty("sourcetype")
    public String sourceType = "YOUR_APP_ID";
    /**
     * 动作类型
     */
    @JSONField(name = "actiontype")
    @JsonProperty("actiontype")
    public TodoOpenActionType actionType;
    /**
     * 员工的openId
     */
    public String openId;

    /**
     * 用户令牌
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String accessToken;
    /**
     * 是否同步
     */
    public boolean sync = false;

    /**
     * The setter repeats the JSON name so that Jackson reads sourceitemid back into this field.
     */
    @JsonProperty("sourceitemid")
    public void setSourceItemId(String sourceItemId) {
        this.sourceItemId = sourceItemId;
    }

    @JsonProperty("sourcetype")
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    @JsonProperty("actiontype")
    public void setActionType(TodoOpenActionType actionType) {
        this.actionType = actionType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Marked ignored so that an incoming accessToken key is not bound.
     */
    @JsonIgnore
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getSourceItemId() {
        return sourceItemId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public TodoOpenActionType getActionType() {
        return actionType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSync() {
        return sync;
    }
}
