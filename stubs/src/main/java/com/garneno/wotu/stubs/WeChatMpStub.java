package com.garneno.wotu.stubs;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the WeChat official-account (公众号) API under /cgi-bin/: access tokens issued
 * for an appid and secret ({@code token?grant_type=client_credential}) and checked when a
 * template message is sent ({@code message/template/send}), which needs touser and
 * template_id; each message gets a msgid.
 */
public class WeChatMpStub extends StubServer {

    private final Map<String, String> tokens = new HashMap<>();
    private long nextMsg = 1;

    @Override
    protected Object handle(Req req) throws Exception {
        if (req.path.equals("/cgi-bin/token")) {
            String appid = req.query.get("appid");
            if (!"client_credential".equals(req.query.get("grant_type")) || appid == null || appid.isBlank()
                    || req.query.getOrDefault("secret", "").isBlank()) {
                return map("errcode", 40013, "errmsg", "invalid appid");
            }
            String token = newId();
            tokens.put(token, appid);
            return map("access_token", token, "expires_in", 7200);
        }
        if (req.path.equals("/cgi-bin/message/template/send")) {
            if (!tokens.containsKey(req.query.get("access_token"))) {
                return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
            }
            Map<String, Object> body = req.json();
            if (body.get("touser") == null || body.get("template_id") == null) {
                return map("errcode", 40037, "errmsg", "invalid template_id or touser");
            }
            return map("errcode", 0, "errmsg", "ok", "msgid", nextMsg++);
        }
        return req.status(404, map("errcode", 404, "errmsg", "not found"));
    }
}
