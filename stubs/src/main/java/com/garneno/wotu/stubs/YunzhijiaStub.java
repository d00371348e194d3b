/*
 * Any nonblank eid, secret and scope get a token here, with no check that the secret belongs to
 * the team as the real gateway makes, and SMS sends and public-account messages are only kept in
 * memory and answered, never delivered to anyone.
 */
package com.garneno.wotu.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Kingdee Yunzhijia gateway: access tokens issued for a team (eid) and secret
 * and checked on the SMS gateway, SMS sends kept in memory, and public-account messages
 * (pubacc/pubsendV2) whose pubtoken must be the SHA-1 of the sorted eid, pub, pub secret, nonce
 * and time. The public account it knows is {@link #PUB} with secret {@link #PUB_SECRET}.
 */
public class YunzhijiaStub extends StubServer {

    static final String PUB = "wotu-pub";
    static final String PUB_SECRET = "wotu-pub-secret";

    private final Map<String, Long> tokens = new HashMap<>();
    private final List<Map<String, Object>> sms = new ArrayList<>();
    private final List<Map<String, Object>> pubMessages = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected Object handle(Req req) throws Exception {
        if (req.path.equals("/gateway/oauth2/token/getAccessToken")) {
            Map<String, Object> body = req.json();
            if (blank(body.get("eid")) || blank(body.get("secret")) || blank(body.get("scope"))) {
                return map("success", false, "errorCode", 10000400, "error", "eid, secret and scope are required");
            }
            String token = newId();
            tokens.put(token, System.currentTimeMillis() + 7200_000L);
            return map("success", true, "errorCode", 0, "error", null,
                    "data", map("accessToken", token, "expireIn", 7200, "refreshToken", newId()));
        }
        if (req.path.equals("/gateway/smsconfigService/sms/send")) {
            Long expiry = tokens.get(req.query.get("accessToken"));
            if (expiry == null || expiry < System.currentTimeMillis()) {
                return map("success", false, "errorCode", 10000401, "error", "accessToken invalid");
            }
            Map<String, String> f = req.form();
            if (blank(f.get("target")) || blank(f.get("templateParam"))) {
                return map("success", false, "errorCode", 10000400, "error", "target and templateParam are required");
            }
            Map<String, Object> message = map("id", sms.size() + 1, "target", f.get("target"),
                    "serviceType", f.get("serviceType"), "templateParam", f.get("templateParam"));
            sms.add(message);
            return map("success", true, "errorCode", 0, "data", message);
        }
        if (req.path.equals("/pubacc/pubsendV2")) {
            Map<String, Object> body = req.json();
            Map<String, Object> from = (Map<String, Object>) body.get("from");
            String[] parts = {(String) from.get("no"), (String) from.get("pub"),
                    PUB.equals(from.get("pub")) ? PUB_SECRET : "", (String) from.get("nonce"), (String) from.get("time")};
            Arrays.sort(parts);
            String expected = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1")
                    .digest(String.join("", parts).getBytes(StandardCharsets.UTF_8)));
            if (!PUB.equals(from.get("pub")) || !expected.equals(from.get("pubtoken"))) {
                return map("success", false, "errorCode", 10000403, "error", "pubtoken invalid");
            }
            pubMessages.add(body);
            return map("success", true, "errorCode", 0, "data", map("sourceMsgId", ((Map<String, Object>) body.get("msg")).get("sourceid"),
                    "count", pubMessages.size()));
        }
        return req.status(404, map("success", false, "error", "not found"));
    }

    private static boolean blank(Object v) {
        return v == null || v.toString().isBlank();
    }
}
