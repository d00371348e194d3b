/*
 * Registers the capture WebSocket handler at the configured address and guards each handshake with
 * an interceptor. The interceptor turns the handshake query string into session attributes. It
 * then admits the client only if a system_id key is present and the token value equals the
 * configured token. The handler later reads system_id from these same attributes.
 */
package com.garneno.wotu.test.capture;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.Map;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;
import org.springframework.web.socket.server.support.HttpSessionHandshakeInterceptor;

public class CaptureWebSocketConfiguration implements WebSocketConfigurer {

    private final CaptureWebSocketHandler webSocketHandler;
    private final CaptureProperties captureProperties;

    public CaptureWebSocketConfiguration(CaptureWebSocketHandler webSocketHandler, CaptureProperties captureProperties) {
        this.webSocketHandler = webSocketHandler;
        this.captureProperties = captureProperties;
    }

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // setAllowedOrigins("*") accepts handshakes from any origin, leaving the query checks in
        // the interceptor as the gate.
        registry.addHandler(webSocketHandler, captureProperties.getWsAddress())
                .addInterceptors(new HandshakeInterceptor()).setAllowedOrigins("*");
    }

    class HandshakeInterceptor extends HttpSessionHandshakeInterceptor {
        @Override
        public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                       WebSocketHandler wsHandler, Map<String, Object> attributes) throws Exception {
            String query = request.getURI().getQuery();

            if (query != null) {
                // Pairs are split on "&" and then "="; "a" becomes a="", "a=b=c" keeps only a=b,
                // values are not URL-decoded, and a later duplicate key overwrites an earlier one.
                List<String> kv = Splitter.on("&").omitEmptyStrings().splitToList(query);
                for (String item : kv){
                    List<String> eq = Splitter.on("=").omitEmptyStrings().splitToList(item);
                    if (eq.size() == 1){
                        attributes.put(eq.get(0), "");
                    } else {
                        attributes.put(eq.get(0), eq.get(1));
                    }
                }
            }
            // check system_id
            if (!attributes.containsKey("system_id")){
                return false;
            }
            // check token
            if (attributes.containsKey("token")
                    && attributes.get("token").equals(captureProperties.getToken())){
                return super.beforeHandshake(request, response, wsHandler, attributes);
            }
            return false;
        }
    }
}
