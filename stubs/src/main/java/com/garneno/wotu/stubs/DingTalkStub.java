package com.garneno.wotu.stubs;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the DingTalk open API (oapi): access tokens issued for an app key and secret
 * ({@code GET /gettoken}) and checked when a work notice is sent
 * ({@code POST /topapi/message/corpconversation/asyncsend_v2}); each notice gets a task id.
 */
public class DingTalkStub extends StubServer {

    private final Map<String, String> tokens = new HashMap<>();
    private long nextTask = 1;

    @Override
    @SuppressWarnings("unchecked")
    protected Object handle(Req req) throws Exception {
        if (req.path.equals("/gettoken")) {
            String appkey = req.query.get("appkey");
            if (appkey == null || appkey.isBlank() || req.query.getOrDefault("appsecret", "").isBlank()) {
                return map("errcode", 40089, "errmsg", "不合法的corpid或corpsecret");
            }
            String token = newId();
            tokens.put(token, appkey);
            return map("errcode", 0, "errmsg", "ok", "access_token", token, "expires_in", 7200);
        }
        if (req.path.equals("/topapi/message/corpconversation/asyncsend_v2")) {
            if (!tokens.containsKey(req.query.get("access_token"))) {
                return map("errcode", 40014, "errmsg", "不合法的access_token", "request_id", newId());
            }
            Map<String, Object> body = req.json();
            Map<String, Object> msg = (Map<String, Object>) body.get("msg");
            if (body.get("agent_id") == null || msg == null || msg.get(msg.get("msgtype")) == null) {
                return map("errcode", 40035, "errmsg", "缺少参数 agent_id 或 msg", "request_id", newId());
            }
            return map("errcode", 0, "errmsg", "ok", "task_id", nextTask++, "request_id", newId());
        }
        return req.status(404, map("errcode", 404, "errmsg", "not found"));
    }
}
