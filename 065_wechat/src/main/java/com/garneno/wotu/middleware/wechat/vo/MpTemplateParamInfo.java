package com.garneno.wotu.middleware.wechat.vo;

import java.io.Serializable;
import lombok.Data;

/**
 * 公众号模板消息参数: the account (appid, secret), the receiver's openid (touser), the template and
 * the link, and the values of the template's slots.
 */
@Data
public class MpTemplateParamInfo implements Serializable {
    private String appid;
    private String secret;
    private String touser;
    private String template_id;
    private String url;
    private String first;
    private String keyword1;
    private String keyword2;
    private String keyword3;
    private String keyword4;
    private String keyword5;
    private String remark;
    private String content;
}
