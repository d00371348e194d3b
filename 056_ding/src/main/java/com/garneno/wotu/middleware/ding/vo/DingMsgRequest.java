/*
 * Holds a Ding work-notification send request as a Jackson bean whose fields are read and written
 * under snake_case JSON names. A nested msg carries the content, while agent_id and the recipient
 * fields pick the sender and the receivers. Nothing here checks any of them.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息请求实体")
public class DingMsgRequest implements Serializable {

    @Schema(name = "msg", title = "消息实体", description = "消息内容，最长不超过2048个字节，支持以下工作通知类型：")
    private DingMsgInfo msg;

    /**
     * Primitive, so JSON without to_all_user leaves it false, and then userid_list or dept_id_list
     * has to be set.
     */
    @Schema(name = "to_all_user", title = "是否发送给企业全部用户", description = "当设置为false时必须指定userid_list或dept_id_list其中一个参数的值")
    @JsonProperty("to_all_user")
    private boolean toAllUser = false;

    @Schema(name = "agent_id", title = "发送消息时使用的微应用的AgentID", description = "发送消息时使用的微应用的AgentID")
    @JsonProperty("agent_id")
    private Long agentId;

    /**
     * Kept as one String rather than a list, so the caller must combine several ids into this
     * value.
     */
    @Schema(name = "dept_id_list", title = "部门id列表", description = "接收者的部门id列表，最大列表长度20。接收者是部门ID时，包括子部门下的所有用户")
    @JsonProperty("dept_id_list")
    private String deptIdList;

    @Schema(name = "userid_list", title = "userid列表", description = "接收者的userid列表，最大用户列表长度100。")
    @JsonProperty("userid_list")
    private String useridList;

    public DingMsgInfo getMsg() {
        return msg;
    }

    public boolean isToAllUser() {
        return toAllUser;
    }

    public Long getAgentId() {
        return agentId;
    }

    public String getDeptIdList() {
        return deptIdList;
    }

    public String getUseridList() {
        return useridList;
    }

    public void setMsg(final DingMsgInfo msg) {
        this.msg = msg;
    }

    /**
     * The field and the setter carry the same JSON name, so keep the two identical when renaming.
     */
    @JsonProperty("to_all_user")
    public void setToAllUser(final boolean toAllUser) {
        this.toAllUser = toAllUser;
    }

    @JsonProperty("agent_id")
    public void setAgentId(final Long agentId) {
        this.agentId = agentId;
    }

    @JsonProperty("dept_id_list")
    public void setDeptIdList(final String deptIdList) {
        this.deptIdList = deptIdList;
    }

    @JsonProperty("userid_list")
    public void setUseridList(final String useridList) {
        this.useridList = useridList;
    }
}
