/*
 * Carries the body of a public-account template message: the recipient openid, the template id,
 * the click url, and a data object whose shape is set by the type parameter. sendTemplateMsg fills
 * every field from the caller's MpTemplateParamInfo, uses TestTemplateData as T, and serializes
 * the result as the request body.
 */
package com.garneno.wotu.middleware.wechat.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 微信公众号模板消息实体封装
 */
@Schema(description = "微信公众号模板实体")
public class MpTemplateMsgInfo<T> implements Serializable {
    @Schema(name = "touser", title = "接收者openid", description = "接收者openid", required = true)
    private String touser;
    @Schema(name = "template_id", title = "模板ID", description = "模板ID", required = true)
    private String template_id;
    @Schema(name = "url", title = "点击跳转url地址", description = "点击跳转url地址")
    private String url;
    /**
     * Generic so that the data shape can follow whichever template is used; its contents are
     * posted unchanged.
     */
    @Schema(name = "data", title = "模板数据", description = "模板数据")
    private T data;

    public String getTouser() {
        return touser;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public String getUrl() {
        return url;
    }

    public T getData() {
        return data;
    }

    public void setTouser(final String touser) {
        this.touser = touser;
    }

    public void setTemplate_id(final String template_id) {
        this.template_id = template_id;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setData(final T data) {
        this.data = data;
    }
}
