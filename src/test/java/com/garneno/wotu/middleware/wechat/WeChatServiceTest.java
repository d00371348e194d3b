/*
 * Sends work messages and official-account template messages through WeChatService. It checks the
 * parsed replies and the bodies captured at /cgi-bin/message/send and
 * /cgi-bin/message/template/send. The second test covers refusals: a textcard without a title, an
 * unsupported msgtype, and a template send whose token request fails. Each refusal surfaces as a
 * CustomException whose errMsg is inspected.
 */
package com.garneno.wotu.middleware.wechat;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.StubRecords;
import com.garneno.wotu.middleware.enums.CustomExceptionType;
import com.garneno.wotu.middleware.exception.CustomException;
import com.garneno.wotu.middleware.wechat.vo.Article;
import com.garneno.wotu.middleware.wechat.vo.MpTemplateParamInfo;
import com.garneno.wotu.middleware.wechat.vo.WxContent;
import com.garneno.wotu.middleware.wechat.vo.WxMsgInfo;
import com.garneno.wotu.middleware.wechat.vo.WxTWmsg;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class WeChatServiceTest extends ApplicationTest {
    @Autowired
    WeChatService weChat;

    @Test
    void sendsWorkMessagesAndOfficialAccountTemplateMessages() {
        String content = "wechat-" + System.nanoTime();
        WxMsgInfo text = new WxMsgInfo();
        text.setMsgtype("text");
        text.setTouser("zhangsan");
        text.setText(new WxContent(content));
        // An errcode of 0 is the success reply.
        assertThat(weChat.send(text).getErrcode()).isZero();
        List<Map<String, Object>> sends = StubRecords.received(12008, "/cgi-bin/message/send");
        // agentid 8 is not set on WxMsgInfo here, so the service adds it. The last recorded body
        // is used because earlier tests may have posted to the same path.
        assertThat((String) sends.get(sends.size() - 1).get("body")).contains(content, "\"agentid\":8", "\"touser\":\"zhangsan\"");

        Article article = new Article();
        article.setTitle(content);
        WxMsgInfo news = new WxMsgInfo();
        news.setMsgtype("news");
        // The news message goes to party "2" rather than to a user, and success is read from
        // errmsg "ok".
        news.setToparty("2");
        news.setNews(new WxTWmsg(List.of(article)));
        assertThat(weChat.send(news).getErrmsg()).isEqualTo("ok");

        MpTemplateParamInfo template = new MpTemplateParamInfo();
        template.setAppid("wx-app");
        template.setSecret("wx-secret");
        template.setTouser("openid-1");
        template.setTemplate_id("tpl-1");
        template.setKeyword1(content);
        assertThat(weChat.sendTemplateMsg(template).getErrcode()).isZero();
        List<Map<String, Object>> templates = StubRecords.received(12009, "/cgi-bin/message/template/send");
        // keyword1 is posted as an object wrapping the text under "value", not as a bare string.
        assertThat((String) templates.get(templates.size() - 1).get("body")).contains("\"keyword1\":{\"value\":\"" + content + "\"}");
    }

    @Test
    void refusesBadMessagesAndAFailedTokenRequest() {
        WxMsgInfo card = new WxMsgInfo();
        card.setMsgtype("textcard");
        card.setTouser("zhangsan");
        // A textcard without a title is refused, and the error names the missing field.
        assertThatThrownBy(() -> weChat.send(card)).extracting(e -> ((CustomException) e).getErrMsg()).asString().contains("title");
        card.setMsgtype("voice");
        // "voice" is not an accepted msgtype, and the refusal text says so.
        assertThatThrownBy(() -> weChat.send(card)).extracting(e -> ((CustomException) e).getErrMsg()).asString().contains("消息类型输入不正确");
        MpTemplateParamInfo template = new MpTemplateParamInfo();
        // Only appid is set, and it is empty. The token request must fail with BUSINESS_ERROR and
        // an errMsg containing "40,013" as written, comma included.
        template.setAppid("");
        assertThatThrownBy(() -> weChat.sendTemplateMsg(template))
                .satisfies(e -> assertThat(((CustomException) e).getCustomExceptionType()).isEqualTo(CustomExceptionType.BUSINESS_ERROR))
                .extracting(e -> ((CustomException) e).getErrMsg()).asString().contains("40,013");
    }
}
