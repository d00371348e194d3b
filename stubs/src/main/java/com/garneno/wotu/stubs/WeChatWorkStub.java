package com.garneno.wotu.stubs;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the WeChat Work (企业微信) server API under /cgi-bin/: access tokens issued for a
 * corp id and secret ({@code gettoken}) and checked when an application message is sent
 * ({@code message/send}); each message gets a msgid.
 */
public class WeChatWorkStub extends StubServer {

    private final Map<String, String> tokens = new HashMap<>();
    private long nextMsg = 1;

    @Override
    protected Object handle(Req req) throws Exception {
        if (req.path.equals("/cgi-bin/gettoken")) {
            String corpid = req.query.get("corpid");
            if (corpid == null || corpid.isBlank() || req.query.getOrDefault("corpsecret", "").isBlank()) {
                return map("errcode", 40013, "errmsg", "invalid corpid");
            }
            String token = newId();
            tokens.put(token, corpid);
            return map("errcode", 0, "errmsg", "ok", "access_token", token, "expires_in", 7200);
        }
        if (req.path.equals("/cgi-bin/message/send")) {
            if (!tokens.containsKey(req.query.get("access_token"))) {
                return map("errcode", 40014, "errmsg", "invalid access_token");
            }
            Map<String, Object> body = req.json();
            if (body.get(body.get("msgtype")) == null || body.get("agentid") == null) {
                return map("errcode", 40008, "errmsg", "invalid message type");
            }
            return map("errcode", 0, "errmsg", "ok", "invaliduser", "", "msgid", "msg" + nextMsg++);
        }
        return req.status(404, map("errcode", 404, "errmsg", "not found"));
    }
}
