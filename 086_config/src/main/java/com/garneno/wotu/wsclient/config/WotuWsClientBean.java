/*
 * Keeps one WebSocket connection to a push server, built from injected properties, and lets other
 * beans push JSON events to a user or a group over it. Startup builds the URL, schedules a
 * repeating timer task and connects. Each open replaces the timer and sends a group subscription,
 * while the timer task either pings or, when the client has no socket, reconnects. The client is
 * held in a static field, so all instances share it and every send method uses whatever connection
 * is current. Send failures are logged and swallowed rather than thrown.
 */
package com.garneno.wotu.wsclient.config;

import com.garneno.wotu.wsclient.model.event.PingEvent;
import com.garneno.wotu.wsclient.model.event.PushGroupMsgEvent;
import com.garneno.wotu.wsclient.model.event.PushUserMsgEvent;
import com.garneno.wotu.wsclient.model.event.SubGroupEvent;

import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.tio.utils.hutool.StrUtil;
import com.litongjava.tio.websocket.client.WsClient;
import com.litongjava.tio.websocket.client.config.WsClientConfig;
import com.litongjava.tio.websocket.common.WsPacket;

/**
 * Tio服务
 *
 */
@DependsOn("wotuWsClientProperties")
public class WotuWsClientBean implements InitializingBean, DisposableBean {
    private static  final Logger logger = LoggerFactory.getLogger(WotuWsClientBean.class);

    @Autowired
    private WotuWsClientProperties wotuWsClientProperties;
    /**
     * This is replaced by a fresh Timer on each open, because a cancelled java.util.Timer cannot
     * schedule again; destroy cancels the current one.
     */
    private Timer timer=new Timer();
    private static WsClient client;
    private String namespace;
    private String subGroups;
    /**
     * Holds the full connection URL including the token; it is built once at startup and reused
     * for every reconnect.
     */
    String wsurl;


    @Override
    public void afterPropertiesSet() {
        String url = wotuWsClientProperties.getUrl();
        String token = wotuWsClientProperties.getToken();
        namespace = wotuWsClientProperties.getNamespace();
        subGroups = wotuWsClientProperties.getSubGroups();
        // Token and namespace travel as query parameters and are appended exactly as configured;
        // the server reads the namespace as the connection's group.
        wsurl = url + "?token=" + token + "&group=" + namespace;
        // the token is left out of the log
        logger.info("WotuWsClientBean wsurl -> {}",url + "?group=" + namespace);
        // Scheduled up front so a failed first connection is retried; replaced on every open.
        timer.schedule(new WsSendPing(),5000,5000);
        connectWs();
    }

    @Override
    public void destroy() {
        timer.cancel();
    }

    @SneakyThrows
    private void connectWs() {
        // The four handlers run on open, message, close and error, in that order, and the last
        // argument receives other throwables.
        client = WsClient.create(wsurl, new WsClientConfig(e -> {
            logger.info("【WsClient opened】");
            // Cancels the startup or previous timer before scheduling a new one, so only one ping
            // task runs after each successful open.
            timer.cancel();
            timer=new Timer();
            timer.schedule(new WsSendPing(),5000,5000);
            sendSubGroupMsg(subGroups);
        }, e -> {
            WsPacket data = e.data;
            logger.info("【WsClient recv】 :" + data.getWsBodyText());
        }, e -> {
            logger.info("【WsClient on close: {}, {}, {}】 ", e.code, e.reason, e.wasClean);
            logger.info("【WsClient client 置 null】 ");
            client.close();
        }, e -> {
            System.out.println(String.format("on error: %s", e.msg));
        }, Throwable::printStackTrace));
        client.connect();
    }

    /**
     * 定时发送心跳，连接断开时重连
     */
    public class WsSendPing extends TimerTask {
        @SneakyThrows
        @Override
        public void run() {
            // A null socket is taken as a dropped connection, so a whole new client is created
            // with the same URL, and its open handler resubscribes.
            if (client.getWs() == null) {
                connectWs();
            } else {
                sendPingMsg();
            }
        }
    }

    private void sendSubGroupMsg(String subGroups){
        SubGroupEvent subGroupEvent = new SubGroupEvent("SubGroup", subGroups);
        try{
            // When subGroups is blank, nothing is sent, so a connection without subscriptions
            // still works.
            if (StrUtil.isNotBlank(subGroups)){
                client.getWs().send(subGroupEvent.toJson());
            }
        }catch (Exception e){
            logger.error("WotuWsClientBean send Msg err");
        }
    }

    private void sendPingMsg(){
        PingEvent pingEvent = new PingEvent("Ping","ping");
        try{
            client.getWs().send(pingEvent.toJson());
        }catch (Exception e){
            logger.error("WotuWsClientBean send Msg err");
        }
    }


    /**
     * Called by other beans; if the socket is missing or send throws, the message is dropped after
     * an error log, with no retry or queueing.
     */
    public  void sendToUser(String userId, String text) {
        PushUserMsgEvent pushUserMsgEvent = new PushUserMsgEvent("PushUser", userId, text);
        try {
            client.getWs().send(pushUserMsgEvent.toJson());
        } catch (Exception e) {
            logger.error("WotuWsClientBean send Msg err");
        }
    }


    /**
     * Same contract as sendToUser, but the event carries a group name and the type PushGroup.
     */
    public  void sendGroupMsg(String group, String text) {
        PushGroupMsgEvent pushGroupMsgEvent = new PushGroupMsgEvent("PushGroup", group, text);
        try {
            client.getWs().send(pushGroupMsgEvent.toJson());
        } catch (Exception e) {
            logger.error("WotuWsClientBean send Msg err");
        }
    }

}
