/*
 * Keeps the open capture WebSocket sessions in a static map keyed by session id and broadcasts
 * capture messages to them. Sessions are added on connect and removed on close. The filter reads
 * the map's size to decide whether capturing is worth doing.
 */
package com.garneno.wotu.test.capture;

import com.garneno.wotu.Conv;
import com.garneno.wotu.YvanUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

public class CaptureWebSocketHandler extends TextWebSocketHandler {
    private final static Logger log = LoggerFactory.getLogger(CaptureWebSocketHandler.class);
    /**
     * Static, so every handler instance shares one set of sessions.
     */
    public static ConcurrentHashMap<String, WebSocketSession> clientSessionMap = new ConcurrentHashMap<>();


    @SneakyThrows
    public void sendContent(Map content) {
        for (Map.Entry<String, WebSocketSession> entry : clientSessionMap.entrySet()) {
            // The same map is reused for each session: system_id is overwritten with that
            // session's value and serialized right away, so each client receives its own id, and
            // the caller's map keeps the last one written.
            content.put("system_id", Conv.asString(entry.getValue().getAttributes().get("system_id")));
            entry.getValue().sendMessage(new TextMessage(YvanUtil.toJson(content)));
        }
    }

    @Override
    public void afterConnectionEstablished(WebSocketSession socketRaw) throws Exception {
        log.info("connected");
        if (!clientSessionMap.containsKey(socketRaw.getId())){
            clientSessionMap.put(socketRaw.getId(), socketRaw);
        }
        super.afterConnectionEstablished(socketRaw);
    }

    @Override
    public void afterConnectionClosed(WebSocketSession socketRaw, CloseStatus status) throws Exception {
        log.info("closed");
        clientSessionMap.remove(socketRaw.getId());
        super.afterConnectionClosed(socketRaw, status);
    }

    public int getListenerSize() {
        return clientSessionMap.size();
    }
}
