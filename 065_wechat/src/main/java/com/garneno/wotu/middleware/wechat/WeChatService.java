/*
 * Declares two sends, one for a corporate app message and one for a public-account template
 * message; each returns the parsed reply.
 */
package com.garneno.wotu.middleware.wechat;

import com.garneno.wotu.middleware.wechat.vo.MpTemplateParamInfo;
import com.garneno.wotu.middleware.wechat.vo.WxMsgInfo;
import com.garneno.wotu.middleware.wechat.vo.WxMsgResponse;

public interface WeChatService {

    /**
     * 发送企业微信消息
     */
    WxMsgResponse send(WxMsgInfo msgInfo);

    /**
     * 发送微信公众号的模板消息
     */
    WxMsgResponse sendTemplateMsg(MpTemplateParamInfo msgInfo);
}
