package com.garneno.wotu.middleware.notify.service;

import com.garneno.wotu.middleware.ding.vo.DingMsgRequest;
import com.garneno.wotu.middleware.ding.vo.DingMsgResponse;
import com.garneno.wotu.middleware.vo.result.BoolResult;
import com.garneno.wotu.middleware.wechat.vo.Article;
import com.garneno.wotu.middleware.wechat.vo.WxMsgResponse;

import java.util.List;

/**
 * One entry point for SMS, WeChat and DingTalk notices. A bare null for mobilePhone matches both
 * SMS overloads and will not compile, so cast it to String or List.
 */
public interface NotifyService {
    /**
     * 单个手机号短信发送
     * @param templateId
     * @param mobilePhone
     * @param code
     * @param applyid
     * @return
     */
    BoolResult send(String templateId, String mobilePhone, String code, String applyid);

    /**
     * 手机号组短信发送
     * @param templateId
     * @param mobilePhone
     * @param code
     * @param applyid
     * @return
     */
    BoolResult send(String templateId, List<String> mobilePhone, String code, String applyid);

    /**
     * 微信单发Text通知
     * @param content
     * @param userid
     * @return
     */
    WxMsgResponse sendText(String content, String userid);

    /**
     * 微信单发textcard通知
     * @param title
     * @param description
     * @param url
     * @param btntxt
     * @param userid
     * @return
     */
    WxMsgResponse sendTextcard(String title, String description, String url, String btntxt, String userid);

    /**
     * 微信单发news通知
     * @param articles
     * @param userid
     * @return
     */
    WxMsgResponse sendNews(List<Article> articles, String userid);

    /**
     * 群定钉钉通知
     * @param msgInfo
     * @return
     */
    DingMsgResponse send(DingMsgRequest msgInfo);
}
