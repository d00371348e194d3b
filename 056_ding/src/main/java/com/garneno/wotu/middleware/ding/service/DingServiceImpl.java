/*
 * Validates a message request, obtains an access token and posts the request as JSON to the
 * configured API. send checks the message type, the recipients and, for text, its content. It then
 * sets the agent id and calls sendMessage, which calls GetAccessToken before posting. A token is
 * fetched on every send, since none is stored between calls.
 */
package com.garneno.wotu.middleware.ding.service;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.OkHttpUtils;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.middleware.ding.DingProperties;
import com.garneno.wotu.middleware.ding.DingService;
import com.garneno.wotu.middleware.ding.vo.DingMsgRequest;
import com.garneno.wotu.middleware.ding.vo.DingMsgResponse;
import com.garneno.wotu.middleware.ding.vo.DingTokenResponse;
import com.garneno.wotu.middleware.enums.CustomExceptionType;
import com.garneno.wotu.middleware.exception.CustomException;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DingServiceImpl implements DingService {
    /**
     * The base URL is prefixed to each path with no separator added, so only a base ending in a
     * slash yields .../gettoken.
     */
    private final DingProperties properties;

    public final static String STR_VOICE = "voice";
    public final static String STR_IMAGE = "image";
    public final static String STR_OA = "oa";
    public final static String STR_FILE = "file";
    public final static String STR_ACTION_CARD = "action_card";
    public final static String STR_LINK = "link";
    public final static String STR_MARKDOWN = "markdown";
    public final static String STR_TXT = "text";
    public DingServiceImpl(DingProperties properties) {
        this.properties = properties;
    }


    /**
     * A non-zero errcode becomes a BUSINESS_ERROR. MessageFormat groups digits, so in an English
     * locale errcode 40089 appears as 40,089 in the message.
     */
    private String GetAccessToken() {

        var url = MessageFormat.format("{0}gettoken?appkey={1}&appsecret={2}", properties.getUrl(), properties.getAppkey(), properties.getAppsecret());
        var resultStr=OkHttpUtils.getInner().getStr(url);
        var msg = JSON.parseObject(resultStr, DingTokenResponse.class);

        if (msg.getErrcode()==0) {
            return msg.getAccessToken();
        } else {
            throw new CustomException(CustomExceptionType.BUSINESS_ERROR, MessageFormat.format("获取access_token失败，errorcode{0},errmsg:{1}", msg.getErrcode(), msg.getErrmsg()));
        }
    }

    private DingMsgResponse sendMessage(DingMsgRequest msgInfo) {
        var accessToken = GetAccessToken();
        // The body is the whole request serialized by YvanUtil. The reply is parsed by fastjson
        // and returned without checking its error code.
        var url = MessageFormat.format("{0}topapi/message/corpconversation/asyncsend_v2?access_token={1}", properties.getUrl(), accessToken);
        var json = YvanUtil.toJson(msgInfo);
        var resultStr = OkHttpUtils.getInner().postStr(url,json);
        return JSON.parseObject(resultStr, DingMsgResponse.class);
    }

    @Override
    public DingMsgResponse send(DingMsgRequest msgInfo) {
        // Lists made by List.of reject null in contains, so a null msgtype throws
        // NullPointerException here.
        if (!List.of(STR_TXT, STR_VOICE, STR_IMAGE, STR_OA, STR_FILE, STR_ACTION_CARD, STR_LINK, STR_MARKDOWN).contains(msgInfo.getMsg().getMsgtype())){
            throw new CustomException(CustomExceptionType.DATA_ERROR,"消息类型输入不正确，"+
                    "text-文本消息；"+
                    "textcard-文本链接消息；"+
                    "news-图文链接消息");
        }
        // Passes if any one target is given: user ids, department ids or the to-all flag.
        if (StringUtils.isNullOrEmpty(msgInfo.getUseridList())&&StringUtils.isNullOrEmpty(msgInfo.getDeptIdList())&&!msgInfo.isToAllUser()){
            throw new CustomException(CustomExceptionType.DATA_ERROR,"发送目标未指定，"+
                    "useridList-指定接收消息的成员；"+
                    "deptIdList-指定接收消息的部门；"+
                    "toAllUser-发送给企业全部用户");
        }
        // Only text gets content checks; other types are sent even if their matching section is
        // null.
        if (DingServiceImpl.STR_TXT.equals(msgInfo.getMsg().getMsgtype())){
            if (msgInfo.getMsg().getText()==null){
                throw new CustomException(CustomExceptionType.DATA_ERROR,"text-文本不能为空");
            }
            if (StringUtils.isNullOrEmpty(msgInfo.getMsg().getText().getContent())){
                throw new CustomException(CustomExceptionType.DATA_ERROR,"content-文本内容不能为空");
            }
        }
        // Replaces any caller-set agent id, after validation and just before sending.
        msgInfo.setAgentId(2672759892L);
        return this.sendMessage(msgInfo);
    }
}
