/*
 * Handles the WebSocket lifecycle of each connection. After the handshake it checks the token
 * against the Redis token set, binds the token and group to the channel and sends a login
 * response. Each text message is parsed into an Event and passed through the before handlers, the
 * handler registered for its msgType and the after handlers; any exception closes the channel.
 * Binary frames get no reply, and a close frame removes the channel.
 */
package com.garneno.wotu.wsserver.websocket;

import com.garneno.wotu.wsclient.model.event.Event;
import com.garneno.wotu.wsclient.model.resp.LoginResp;
import com.garneno.wotu.wsserver.handler.EventHandler;
import com.garneno.wotu.wsserver.redis.RedisUtil;
import com.garneno.wotu.wsserver.router.HandlerRouter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tio.core.ChannelContext;
import org.tio.core.Tio;
import org.tio.http.common.HttpRequest;
import org.tio.http.common.HttpResponse;
import org.tio.utils.hutool.StrUtil;
import org.tio.utils.json.Json;
import org.tio.websocket.common.WsRequest;
import org.tio.websocket.common.WsResponse;
import org.tio.websocket.server.handler.IWsMsgHandler;

/**
 * WebSocket 消息处理器
 */
public class WotuWsMsgHandler implements IWsMsgHandler {

    private static Logger log = org.slf4j.LoggerFactory.getLogger(WotuWsMsgHandler.class);

    /**
     * Single shared instance; the private constructor prevents others, and WotuWebSocketStarter
     * registers routes on this one.
     */
    public static final WotuWsMsgHandler me = new WotuWsMsgHandler();


    /**
     * The raw EventHandler type lets one router hold handlers for different event classes.
     */
    private HandlerRouter<EventHandler> handlerRouter = new HandlerRouter<>();

    public HandlerRouter<EventHandler> getRouter() {
        return handlerRouter;
    }

    private WotuWsMsgHandler() {
    }

    /**
     * 握手时走这个方法，业务可以在这里获取cookie，request参数等
     */
    @Override
    public HttpResponse handshake(HttpRequest request, HttpResponse httpResponse, ChannelContext channelContext) {
        // Only logs the handshake and returns the response unchanged; the token is checked later,
        // in onAfterHandshaked.
        String clientip = request.getClientIp();
        //token用来连接后验证身份
        String token = request.getParam("token");
        //群聊分组ID
        String group = request.getParam("group");

        log.info("收到来自{}的ws握手包 token -> {}, group -> {}", clientip, token, group);
        return httpResponse;
    }

    /**
     * 握手成功后触发，表示连接建立，通道准备好了。接口在<code>握手包</code>后，<code>心跳包</code>前触发。
     */
    @Override
    public void onAfterHandshaked(HttpRequest request, HttpResponse httpResponse, ChannelContext channelContext) {
        // Same check as AuthorizedEventHandler.accept: a blank token, or one not in the Redis set,
        // closes the channel before anything is bound.
        String token = request.getParam("token");
        String group = request.getParam("group");
        if (StrUtil.isBlank(token)) {
            Tio.close(channelContext, "token 不存在");
            log.info("onAfterHandshaked token不存在, token -> {}, group -> {}", token, group);
            return;
        }
        if (!RedisUtil.sismember(WotuServerConfig.REDIS_TOKENS, token)) {
            Tio.close(channelContext, "token 不存在");
            log.info("onAfterHandshaked token不存在, token -> {}, group -> {}", token, group);
            return;
        }
        /**
         * 绑定token
         * 绑定分组
         */
        Tio.bindToken(channelContext, token);
        // The bound token is what channelContext.getToken() returns in later accept checks, and
        // the group binding is what lets Tio.sendToGroup reach this channel.
        Tio.bindGroup(channelContext, group);
        //将通道与group进行绑定
        channelContext.setAttribute("group", group);
        // Sent only after both checks pass, so a client that receives this Login success holds a
        // valid token.
        WsResponse wsResponse = WsResponse.fromText(new LoginResp("Login", LoginResp.SUCCESS).toJson(), WotuServerConfig.CHARSET);
        Tio.send(channelContext, wsResponse);
    }

    /**
     * 字节消息（binaryType = arraybuffer）过来后会走这个方法
     */
    @Override
    public Object onBytes(WsRequest wsRequest, byte[] bytes, ChannelContext channelContext) {
        // Returning null sends no reply for binary frames.
        return null;
    }

    /**
     * 当客户端发close flag时，会走这个方法
     */
    @Override
    public Object onClose(WsRequest wsRequest, byte[] bytes, ChannelContext channelContext) {
        // Removes the channel from the server, which drops its token and group bindings.
        Tio.remove(channelContext, "receive close flag");
        return null;
    }

    /**
     * 字符消息（binaryType = blob）过来后会走这个方法
     */
    @Override
    public Object onText(WsRequest wsRequest, String text, ChannelContext channelContext) {
        log.info("onText -> {}", text);
        try {
            // Parsed with the base Event class only to read msgType; each handler parses the text
            // again into its own event type through EventHandler.handle(String, ChannelContext).
            Event event = Event.toEvent(text, Event.class);
            // A before handler whose accept returns false is skipped. An AuthorizedEventHandler's
            // accept also closes the channel, yet processing still goes on to the routed handler.
            for (EventHandler before : handlerRouter.getBefore()) {
                if (before.accept(channelContext)) {
                    before.handle(text, channelContext);
                }
            }
            // For example, msgType "PushGroup" selects PushGroupMsgEventHandler, which checks the
            // token in accept and then broadcasts to the group.
            EventHandler eventHandler = handlerRouter.getRouters().get(event.getMsgType());
            if (null != eventHandler) {
                if (eventHandler.accept(channelContext)) {
                    log.info("【MsgType】：{} ，【EventType】： {} ，【text】：{}", event.getMsgType(), eventHandler.getTypeClass(), Json.toJson(event));
                    eventHandler.handle(text, channelContext);
                }
            } else {
                // An unknown msgType is only logged; the after handlers still run.
                log.warn("【MsgType】 : {} 暂无处理映射", event.getMsgType());
            }
            // After handlers run even when the routed handler was missing or rejected the message.
            for (EventHandler after : handlerRouter.getAfter()) {
                if (after.accept(channelContext)) {
                    after.handle(text, channelContext);
                }
            }
        } catch (Exception e) {
            // Any failure, including text that cannot be parsed into an Event, is logged and
            // closes the channel with the exception attached.
            log.error("Event处理异常", e);
            Tio.close(channelContext, e, "Event处理异常");
        }
        // Returning null sends no automatic reply; responses go out through Tio.send in the
        // handlers.
        return null;
    }
}
