/*
 * Sends notifications over three channels. SMS calls go straight to the SMS service, with the code
 * and apply id packed as template parameters. WeChat calls build a WxMsgInfo with a message type,
 * agent id, recipient and a matching content object, then hand it to the WeChat service. DingTalk
 * requests pass through unchanged. The three services arrive through the constructor and are held
 * in final fields, with no other shared state.
 */
package com.garneno.wotu.middleware.notify.service.impl;

import com.garneno.wotu.middleware.ding.DingService;
import com.garneno.wotu.middleware.ding.vo.DingMsgRequest;
import com.garneno.wotu.middleware.ding.vo.DingMsgResponse;
import com.garneno.wotu.middleware.notify.service.NotifyService;
import com.garneno.wotu.middleware.sms.SmsService;
import com.garneno.wotu.middleware.vo.result.BoolResult;
import com.garneno.wotu.middleware.wechat.WeChatService;
import com.garneno.wotu.middleware.wechat.vo.Article;
import com.garneno.wotu.middleware.wechat.vo.WxContent;
import com.garneno.wotu.middleware.wechat.vo.WxMsgInfo;
import com.garneno.wotu.middleware.wechat.vo.WxMsgResponse;
import com.garneno.wotu.middleware.wechat.vo.WxTWmsg;
import com.garneno.wotu.middleware.wechat.vo.WxTextcard;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class NotifyServiceImpl implements NotifyService {

    private final SmsService smsService;

    private final WeChatService weChatService;

    private final DingService dingService;

    @Override
    public BoolResult send(String templateId, String mobilePhone, String code, String applyid) {
        // The two values become template parameters in a fixed order, code first and then applyid,
        // so a template expecting the other order would show them swapped.
        return smsService.send(templateId, mobilePhone, new String[]{code, applyid});
    }

    @Override
    public BoolResult send(String templateId, List<String> mobilePhone, String code, String applyid) {
        // Uses the same parameter order as the single-number form, and the whole list goes to the
        // SMS service in one call.
        return smsService.send(templateId, mobilePhone, new String[]{code, applyid});
    }

    @Override
    public WxMsgResponse sendText(String content, String userid) {
        WxMsgInfo msgInfo = new WxMsgInfo();
        // The type string must match the content setter used below: "text" with setText,
        // "textcard" with setTextcard, "news" with setNews.
        msgInfo.setMsgtype("text");
        // All three WeChat methods hard-code agent id 8, so changing the sending application means
        // editing each of them.
        msgInfo.setAgentid(8);
        msgInfo.setTouser(userid);
        msgInfo.setText(new WxContent(content));
        return weChatService.send(msgInfo);
    }

    @Override
    public WxMsgResponse sendTextcard(String title, String description, String url, String btntxt, String userid) {
        WxMsgInfo msgInfo = new WxMsgInfo();
        msgInfo.setMsgtype("textcard");
        msgInfo.setAgentid(8);
        msgInfo.setTouser(userid);
        msgInfo.setTextcard(new WxTextcard(title,description,url,btntxt));
        return weChatService.send(msgInfo);
    }

    @Override
    public WxMsgResponse sendNews(List<Article> articles, String userid) {
        WxMsgInfo msgInfo = new WxMsgInfo();
        msgInfo.setMsgtype("news");
        msgInfo.setAgentid(8);
        msgInfo.setTouser(userid);
        msgInfo.setNews(new WxTWmsg(articles));
        return weChatService.send(msgInfo);
    }

    @Override
    public DingMsgResponse send(DingMsgRequest msgInfo) {
        // The request and the response pass through as they are, with no checks or defaults added
        // here.
        return dingService.send(msgInfo);
    }

    /**
     * Spring injects the three services through this constructor, since it is the class's only
     * one.
     */
    public NotifyServiceImpl(final SmsService smsService, final WeChatService weChatService, final DingService dingService) {
        this.smsService = smsService;
        this.weChatService = weChatService;
        this.dingService = dingService;
    }
}
