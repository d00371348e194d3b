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
import org.springframework.beans.factory.annotation.Autowired;
import org.tio.utils.jfinal.P;

class WotuWsClientBeanTest extends ApplicationTest {
    @Autowired
    WotuWsClientBean client;
    @Autowired
    WotuWsClientProperties properties;

    @Test
    void programClientPushesToItsGroupOnTheRunningServer() throws Exception {
        P.use("app-dev.properties");
        RedisUtil.init();
        RedisUtil.sadd(WotuServerConfig.REDIS_TOKENS, "j83-listener");
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        StarterTest.connect(properties.getUrl() + "?token=j83-listener&group=" + properties.getNamespace(), received);
        assertThat(received.poll(5, SECONDS)).contains("\"msgType\":\"Login\"");

        client.sendGroupMsg(properties.getNamespace(), "hello from the program");
        assertThat(received.poll(5, SECONDS)).contains("\"text\":\"hello from the program\"",
                "\"groupId\":\"" + properties.getNamespace() + "\"");
    }
}
