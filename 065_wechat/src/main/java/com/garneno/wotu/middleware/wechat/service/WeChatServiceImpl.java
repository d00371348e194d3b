/*
 * Sends messages over HTTP to two WeChat APIs whose base URLs come from WeChatProperties. For a
 * corporate message, send checks the message type and its required fields, stamps a fixed agent
 * id, and then sendMessage fetches a corp token with getCorpToken and posts the message JSON. For
 * a template message, sendTemplateMsg gets a token with GetAccessToken using the caller's appid
 * and secret, copies the caller's fields into a MpTemplateMsgInfo holding TestTemplateData, and
 * posts it. No token is cached, so every send makes a fresh token request before the send request.
 */
package com.garneno.wotu.middleware.wechat.service;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.OkHttpUtils;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.middleware.enums.CustomExceptionType;
import com.garneno.wotu.middleware.exception.CustomException;
import com.garneno.wotu.middleware.wechat.WeChatProperties;
import com.garneno.wotu.middleware.wechat.WeChatService;
import com.garneno.wotu.middleware.wechat.vo.Article;
import com.garneno.wotu.middleware.wechat.vo.MpTemplateMsgInfo;
import com.garneno.wotu.middleware.wechat.vo.MpTemplateParamInfo;
import com.garneno.wotu.middleware.wechat.vo.TemplateDataItem;
import com.garneno.wotu.middleware.wechat.vo.TestTemplateData;
import com.garneno.wotu.middleware.wechat.vo.WxMsgInfo;
import com.garneno.wotu.middleware.wechat.vo.WxMsgResponse;
import com.garneno.wotu.middleware.wechat.vo.WxTokenResponse;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 业务服务实现
 */
@Service
public class WeChatServiceImpl implements WeChatService {

    /**
     * These three values are the only msgtype values that send accepts.
     */
    public static final String STR_TXT = "text";
    public static final String STR_TXTCARD = "textcard";
    public static final String STR_NEWS = "news";

    private final WeChatProperties properties;

    public WeChatServiceImpl(WeChatProperties properties) {
        this.properties = properties;
    }

    /**
     * Requests a public-account token from mqurl with the caller's appid and secret. It succeeds
     * only when errcode is 0, and otherwise throws BUSINESS_ERROR. MessageFormat inserts appid and
     * secret into the query string exactly as given, without URL encoding.
     */
    private String GetAccessToken(String appid, String secret) {
        String url = MessageFormat.format("{0}token?grant_type=client_credential&appid={1}&secret={2}", properties.getMqurl(), appid, secret);
        String resultStr = OkHttpUtils.getInner().getStr(url);
        WxTokenResponse msg = JSON.parseObject(resultStr, WxTokenResponse.class);
        if (msg.getErrcode() == 0) {
            return msg.getAccessToken();
        }
        // MessageFormat formats a numeric errcode with locale grouping, so a code of 40013 can
        // appear as "40,013" in the message.
        throw new CustomException(CustomExceptionType.BUSINESS_ERROR, MessageFormat.format("获取access_token失败，errorcode{0},errmsg:{1}", msg.getErrcode(), msg.getErrmsg()));
    }

    /**
     * Requests a corp token from url with the configured corpid and secret. Unlike GetAccessToken,
     * it judges success by errmsg being exactly "ok" rather than by errcode.
     */
    private String getCorpToken() {
        String url = MessageFormat.format("{0}gettoken?corpid={1}&corpsecret={2}", properties.getUrl(),properties.getCorpid(),properties.getSecret());
        String resultStr = OkHttpUtils.getInner().getStr(url);
        WxTokenResponse msg = JSON.parseObject(resultStr, WxTokenResponse.class);
        if ("ok".equals(msg.getErrmsg())) {
            return msg.getAccessToken();
        }
        throw new CustomException(CustomExceptionType.BUSINESS_ERROR, MessageFormat.format("获取access_token失败，errorcode{0},errmsg:{1}", msg.getErrcode(), msg.getErrmsg()));
    }

    /**
     * Fetches a new corp token on every call, so one corporate send costs two HTTP requests. The
     * reply is parsed into WxMsgResponse and returned without checking its error code.
     */
    private WxMsgResponse sendMessage(WxMsgInfo msgInfo) {
        String corpToken = getCorpToken();
        String url = MessageFormat.format("{0}message/send?access_token={1}",properties.getUrl(),corpToken);
        String json = YvanUtil.toJson(msgInfo);
        String resultStr = OkHttpUtils.getInner().postStr(url, json);
        WxMsgResponse response = JSON.parseObject(resultStr, WxMsgResponse.class);
        return response;
    }

    @Override
    public WxMsgResponse send(WxMsgInfo msgInfo) {
        // A null type or any other value, such as "markdown", is rejected with DATA_ERROR before
        // any network call is made.
        if (msgInfo.getMsgtype() == null || !List.of(STR_TXT, STR_TXTCARD, STR_NEWS).contains(msgInfo.getMsgtype())) {
            throw new CustomException(CustomExceptionType.DATA_ERROR, "消息类型输入不正确，text-文本消息；textcard-文本链接消息；news-图文链接消息");
        }
        // At least one of touser, toparty or totag must be non-empty, and any one of them alone is
        // enough.
        if (StringUtils.isNullOrEmpty(msgInfo.getTouser()) && StringUtils.isNullOrEmpty(msgInfo.getToparty()) && StringUtils.isNullOrEmpty(msgInfo.getTotag())) {
            throw new CustomException(CustomExceptionType.DATA_ERROR, "发送目标未指定，touser-指定接收消息的成员；toparty-指定接收消息的部门；totag-指定接收消息的标签");
        }
        // A text message needs both the text object and a non-empty content.
        if (STR_TXT.equals(msgInfo.getMsgtype())) {
            if (msgInfo.getText() == null) {
                throw new CustomException(CustomExceptionType.DATA_ERROR, "text-文本不能为空");
            }
            if (msgInfo.getText() != null && StringUtils.isNullOrEmpty(msgInfo.getText().getContent())) {
                throw new CustomException(CustomExceptionType.DATA_ERROR, "content-文本内容不能为空");
            }
        }
        // A textcard needs title, description and url. They are checked in that order, so the
        // first missing field decides the error message.
        if (STR_TXTCARD.equals(msgInfo.getMsgtype())) {
            if (msgInfo.getTextcard() == null) {
                throw new CustomException(CustomExceptionType.DATA_ERROR, "textcard-文本卡片不能为空");
            }
            if (msgInfo.getTextcard() != null && StringUtils.isNullOrEmpty(msgInfo.getTextcard().getTitle())) {
                throw new CustomException(CustomExceptionType.DATA_ERROR, "title-标题不能为空");
            }
            if (msgInfo.getTextcard() != null && StringUtils.isNullOrEmpty(msgInfo.getTextcard().getDescription())) {
                throw new CustomException(CustomExceptionType.DATA_ERROR, "description-描述不能为空");
            }
            if (msgInfo.getTextcard() != null && StringUtils.isNullOrEmpty(msgInfo.getTextcard().getUrl())) {
                throw new CustomException(CustomExceptionType.DATA_ERROR, "url-点击后跳转的链接不能为空");
            }
        }
        // A news message needs a non-null, non-empty articles list, and every article needs a
        // title. No other article field is checked here.
        if (STR_NEWS.equals(msgInfo.getMsgtype())) {
            if (msgInfo.getNews() == null) {
                throw new CustomException(CustomExceptionType.DATA_ERROR, "news-图文不能为空");
            }
            if (msgInfo.getNews() != null && (msgInfo.getNews().getArticles() == null || msgInfo.getNews().getArticles().isEmpty() || msgInfo.getNews().getArticles().size() <= 0)) {
                throw new CustomException(CustomExceptionType.DATA_ERROR, "articles-图文消息不能为空");
            }
            for (Article article : msgInfo.getNews().getArticles()) {
                if (StringUtils.isNullOrEmpty(article.getTitle())) {
                    throw new CustomException(CustomExceptionType.DATA_ERROR, "title-标题不能为空");
                }
            }
        }

        // Runs only after all checks pass and overwrites any agentid the caller set, so every
        // corporate message goes out under the same app id.
        msgInfo.setAgentid(8);//固定为8，即企业微信里的应用id
        return sendMessage(msgInfo);
    }

    /**
     * 发送微信公众号的模板消息
     */
    @Override
    public WxMsgResponse sendTemplateMsg(MpTemplateParamInfo msgInfo) {

        // The token comes from the caller's appid and secret rather than from configuration, so
        // each call may target a different public account. A token failure throws before the body
        // is built.
        String accesstoken = GetAccessToken(msgInfo.getAppid(), msgInfo.getSecret());
        MpTemplateMsgInfo<TestTemplateData> postdate = new MpTemplateMsgInfo<>();
        TestTemplateData data = new TestTemplateData();
        // Every slot is wrapped even when its value is null, so the data object always holds eight
        // items. Nothing is validated on this path.
        data.setFirst(new TemplateDataItem(msgInfo.getFirst()));
        data.setKeyword1(new TemplateDataItem(msgInfo.getKeyword1()));
        data.setKeyword2(new TemplateDataItem(msgInfo.getKeyword2()));
        data.setKeyword3(new TemplateDataItem(msgInfo.getKeyword3()));
        data.setKeyword4(new TemplateDataItem(msgInfo.getKeyword4()));
        data.setKeyword5(new TemplateDataItem(msgInfo.getKeyword5()));
        data.setRemark(new TemplateDataItem(msgInfo.getRemark()));
        data.setContent(new TemplateDataItem(msgInfo.getContent()));
        postdate.setData(data);
        postdate.setTemplate_id(msgInfo.getTemplate_id());
        postdate.setUrl(msgInfo.getUrl());
        postdate.setTouser(msgInfo.getTouser());

        // The reply is parsed and returned as is; its error code is not checked.
        String url = MessageFormat.format("{0}message/template/send?access_token={1}",properties.getMqurl(),accesstoken);
        String json = YvanUtil.toJson(postdate);
        String resultStr = OkHttpUtils.getInner().postStr(url, json);
        WxMsgResponse response = JSON.parseObject(resultStr, WxMsgResponse.class);
        return response;
    }
}
