/*
 * Receives the reply to a Ding send call, filled by Jackson from JSON. request_id and task_id are
 * mapped from snake_case, and errcode and errmsg match by field name.
 */
package com.garneno.wotu.middleware.ding.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "钉钉消息响应实体")
public class DingMsgResponse implements Serializable {

    @Schema(name = "request_id", title = "请求ID", description = "请求ID。")
    @JsonProperty("request_id")
    private String requestId;

    @Schema(name = "errmsg", title = "错误码", description = "如果接口发送成功，接收人没有收到信息，可调用获取工作通知消息的发送结果查询结果，并对比文档中的返回错误码。")
    private String errmsg;

    /**
     * Boxed Integer, so a reply without errcode leaves null here rather than 0. Unboxing it then
     * throws NullPointerException.
     */
    @Schema(name = "errcode", title = "返回码", description = "返回码")
    private Integer errcode;

    /**
     * Boxed like errcode, so a reply without task_id leaves null.
     */
    @Schema(name = "task_id", title = "创建的异步发送任务ID", description = "创建的异步发送任务ID。")
    @JsonProperty("task_id")
    private Long taskId;

    public String getRequestId() {
        return requestId;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Integer getErrcode() {
        return errcode;
    }

    public Long getTaskId() {
        return taskId;
    }

    @JsonProperty("request_id")
    public void setRequestId(final String requestId) {
        this.requestId = requestId;
    }

    public void setErrmsg(final String errmsg) {
        this.errmsg = errmsg;
    }

    public void setErrcode(final Integer errcode) {
        this.errcode = errcode;
    }

    @JsonProperty("task_id")
    public void setTaskId(final Long taskId) {
        this.taskId = taskId;
    }
}
