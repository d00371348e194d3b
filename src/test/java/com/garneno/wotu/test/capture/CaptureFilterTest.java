/*
 * Checks that HTTP traffic of the running program is copied to WebSocket listeners at
 * /wotu/capture. The listener only queues text frames. A handshake with a wrong token must fail.
 * After a handshake with the right token, one GET to /cachetest/get must produce two messages: a
 * captureRequest and a captureResponse that share an id and carry the system_id from the handshake
 * URL.
 */
package com.garneno.wotu.test.capture;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.JsonWapper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

class CaptureFilterTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @LocalServerPort
    int port;

    @Test
    void trafficIsCopiedToListeners() throws Exception {
        // Frames are added on the WebSocket thread and taken here with timed polls, so the check
        // waits for asynchronous delivery without sleeping.
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        TextWebSocketHandler listener = new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession session, TextMessage message) {
                messages.add(message.getPayload());
            }
        };
        authorization(); // signed in before listening, so the first request captured is the test's own
        StandardWebSocketClient client = new StandardWebSocketClient();
        String url = "ws://localhost:" + port + "/wotu/capture?system_id=captured&token=";
        // With a wrong token the handshake future fails, so get throws.
        assertThatThrownBy(() -> client.doHandshake(listener, url + "wrong").get(10, TimeUnit.SECONDS));

        WebSocketSession session = client.doHandshake(listener, url + "wotu-capture").get(10, TimeUnit.SECONDS);
        try {
            assertThat(rest.getForObject("/cachetest/get?key=captured", String.class)).contains("hello");
            // The request frame is expected first and the response frame second.
            JsonWapper request = new JsonWapper(messages.poll(10, TimeUnit.SECONDS));
            JsonWapper response = new JsonWapper(messages.poll(10, TimeUnit.SECONDS));
            assertThat(request.asStr("type")).isEqualTo("captureRequest");
            assertThat(request.asStr("system_id")).isEqualTo("captured");
            assertThat(request.asStr("request", "url")).endsWith("/cachetest/get?key=captured");
            assertThat(response.asStr("type")).isEqualTo("captureResponse");
            // The shared id is what pairs a response with its request.
            assertThat(response.asStr("id")).isEqualTo(request.asStr("id"));
            assertThat(response.asInt("response", "status")).isEqualTo(200);
            assertThat(response.asStr("response", "content")).contains("hello");
        } finally {
            session.close();
        }
    }
}
