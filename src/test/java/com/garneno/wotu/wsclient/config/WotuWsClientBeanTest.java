/*
 * Checks the program's WotuWsClientBean against the running WebSocket server. A plain JDK
 * listener, whose token is registered in Redis, logs in to the configured namespace group and then
 * receives a group push and a user push sent through the bean. OutputCaptureExtension records
 * console output so the bean's own received frames, including the answer to its ping, can be
 * checked.
 */
package com.garneno.wotu.wsclient.config;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.wsserver.redis.RedisUtil;
import com.garneno.wotu.wsserver.websocket.WotuServerConfig;
import com.garneno.wotu.wsserver.StarterTest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.tio.utils.jfinal.P;

@ExtendWith(OutputCaptureExtension.class)
class WotuWsClientBeanTest extends ApplicationTest {
    @Autowired
    WotuWsClientBean client;
    @Autowired
    WotuWsClientProperties properties;

    @Test
    void programClientPushesToItsGroupOnTheRunningServer(CapturedOutput output) throws Exception {
        // The properties are loaded before Redis is set up. The token must be in REDIS_TOKENS
        // before the listener connects; StarterTest shows an unregistered token is closed at the
        // handshake.
        P.use("app-dev.properties");
        RedisUtil.init();
        RedisUtil.sadd(WotuServerConfig.REDIS_TOKENS, "ws-listener");
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        StarterTest.connect(properties.getUrl() + "?token=ws-listener&group=" + properties.getNamespace(), received);
        // The first frame on an accepted connection is the Login answer.
        assertThat(received.poll(5, SECONDS)).contains("\"msgType\":\"Login\"");

        client.sendGroupMsg(properties.getNamespace(), "hello from the program");
        assertThat(received.poll(5, SECONDS)).contains("\"text\":\"hello from the program\"",
                "\"groupId\":\"" + properties.getNamespace() + "\"");

        // The listener's token doubles as its user id.
        client.sendToUser("ws-listener", "hello user");
        assertThat(received.poll(5, SECONDS)).contains("\"msgType\":\"PushUser\"", "\"text\":\"hello user\"");

        // the client gets its own group's push too, and its ping (every 5 s) is answered
        for (int i = 0; i < 60 && !output.getOut().contains("\"msg\":\"pong\""); i++) {
            // Waits at most 6 s (60 × 100 ms) for the pong line, one more than the 5 s ping
            // period.
            Thread.sleep(100);
        }
        // The literal groupId wotu matches the push sent to properties.getNamespace() only while
        // that namespace is configured as wotu.
        assertThat(output.getOut()).contains(
                "【WsClient recv】 :{\"code\":200,\"groupId\":\"wotu\",\"msgType\":\"PushGroup\",\"text\":\"hello from the program\"}",
                "【WsClient recv】 :{\"code\":200,\"msg\":\"pong\",\"msgType\":\"Ping\"}");
    }
}
