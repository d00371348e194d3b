/*
 * Sends public-account messages: sendMessage posts text or link messages, and sendPic posts
 * template messages built from a model and list. Each call takes a fresh nonce and millisecond
 * time, signs them through sha with the account's eid, pub and secret, and wraps sender,
 * recipients and body in a PubSend. That PubSend is serialized with fastjson and posted by
 * request. When pubSendUrl is set, it replaces PubSend's own address before the post.
 */
package com.garneno.wotu.middleware.i9.utils;

import com.alibaba.fastjson.JSONObject;
import com.garneno.wotu.Conv;
import com.garneno.wotu.OkHttpUtils;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.middleware.i9.vo.MsgRequest;
import com.garneno.wotu.middleware.i9.vo.pub.PubAccModel;
import com.garneno.wotu.middleware.i9.vo.pub.PubDataFrom;
import com.garneno.wotu.middleware.i9.vo.pub.PubDataMsg;
import com.garneno.wotu.middleware.i9.vo.pub.PubDataTo;
import com.garneno.wotu.middleware.i9.vo.pub.PubSend;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class I9Util {
	private static final Logger log = LoggerFactory.getLogger(I9Util.class);

	/**
	 * Address the public-account messages are posted to; left blank, PubSend's own address is used.
	 */
	@Value("${wotu.i9.pub-send-url:}")
	private String pubSendUrl;

	/**
	 *
	 * @param pubAcc     公共信息（哪个账号+token等）
	 * @param openIds    需要发送的人员集合
	 * @param msgRequest 发送内容
	 */
	public void sendMessage(PubAccModel pubAcc, List<String> openIds, MsgRequest msgRequest) {
		String nonce = UUID.randomUUID().toString();
		String time = Conv.NS(System.currentTimeMillis());
		// The same nonce and time must go into the signature and into PubDataFrom; building them
		// once here keeps the two in step.
		String pubtoken = sha(pubAcc.getEId(), pubAcc.getPub(), pubAcc.getPubSercet(), nonce, time);
		PubDataMsg msg = new PubDataMsg(StringUtils.isNullOrEmpty(msgRequest.getAppId()) ? pubAcc.getAppId() : msgRequest.getAppId(), msgRequest.getMessage(), msgRequest.getUrl(), UUID.randomUUID().toString(), msgRequest.getTodo() ? 1: 0);
		PubDataFrom from = new PubDataFrom(pubAcc.getEId(), pubAcc.getPub(), pubtoken, nonce, time);
		PubDataTo to = new PubDataTo(pubAcc.getEId(), openIds);
		// A null or empty message ends the call here, so nothing is posted.
		if (StringUtils.isNullOrEmpty(msgRequest.getMessage())){
			System.out.println("空返回");
			return ;
		}
		// Message type 2 when there is no URL, 5 when there is one.
		PubSend i9PubSend = new PubSend(from, to, msg, StringUtils.isNullOrEmpty(msgRequest.getUrl()) ? 2 : 5);
		if (!StringUtils.isNullOrEmpty(pubSendUrl)) i9PubSend.setUrlFormat(pubSendUrl);
		String param = JSONObject.toJSONString(i9PubSend);

		request(i9PubSend.getUrlFormat(), param);
	}
	public String sendPic(PubAccModel pubAcc, List<String> openIds, MsgRequest msgRequest) {
		String nonce = UUID.randomUUID().toString();
		String time = Conv.NS(System.currentTimeMillis());
		String pubtoken = sha(pubAcc.getEId(), pubAcc.getPub(), pubAcc.getPubSercet(), nonce, time);
		PubDataMsg msg = new PubDataMsg(msgRequest.getModel(), 0, UUID.randomUUID().toString(), msgRequest.getList());
		PubDataFrom from = new PubDataFrom(pubAcc.getEId(), pubAcc.getPub(), pubtoken, nonce, time);
		PubDataTo to = new PubDataTo(pubAcc.getEId(), openIds);
		// Template messages always use type 6, and unlike sendMessage the response body is
		// returned.
		PubSend i9PubSend = new PubSend(from, to, msg, 6);
		if (!StringUtils.isNullOrEmpty(pubSendUrl)) i9PubSend.setUrlFormat(pubSendUrl);
		String param = JSONObject.toJSONString(i9PubSend);

		return request(i9PubSend.getUrlFormat(), param);
	}

	/**
	 * Sorts the arguments before joining them, so their order does not matter: sha("b","a","c")
	 * hashes "abc". The sort reorders the varargs array in place, and the result is 40 lowercase
	 * hex characters of SHA-1.
	 */
	private String sha(String... data) {
		Arrays.sort(data);
		String join = org.apache.commons.lang.StringUtils.join(data);
		return DigestUtils.sha1Hex(join);
	}

	/**
	 * Returns the response body, or "" when building or executing the POST throws. The exception
	 * is printed and logged at info, so an empty result may mean a failure or an empty body.
	 */
	public String request(String url, String param) {
		try {
			RequestBody requestBody = RequestBody.create(MediaType.parse(String.format("Content-Type: application/json", "UTF-8")), param);
			Map<String, String> headers = new HashMap<>();
			headers.put("content-type", "application/json; charset=utf-8");
			// A new OkHttpClient is built for every call.
			String result = OkHttpUtils.executeReturnStr(new OkHttpClient(), OkHttpUtils.createPostRequest(url, headers, null, requestBody));
			System.out.println("请求：" + param + "响应：" + result);	
			System.out.println("SUCCESS");
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("ERROR");
			log.info("send error." + ex.getMessage());
		}
		return "";
	}

}
