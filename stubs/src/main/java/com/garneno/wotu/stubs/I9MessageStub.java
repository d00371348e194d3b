package com.garneno.wotu.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the i9 message endpoint (POST /api/DataMsg/SendMsg, JSON {staffId, msg, url}):
 * messages are kept in memory and GET /api/DataMsg/List?staffId= returns those of one person.
 */
public class I9MessageStub extends StubServer {

    private final List<Map<String, Object>> messages = new ArrayList<>();

    @Override
    protected Object handle(Req req) throws Exception {
        if (req.path.equals("/api/DataMsg/SendMsg") && req.method.equals("POST")) {
            Map<String, Object> body = req.json();
            if (body.get("staffId") == null || body.get("msg") == null) {
                return map("success", false, "msg", "staffId and msg are required");
            }
            body.put("id", messages.size() + 1);
            messages.add(body);
            return map("success", true, "data", body.get("id"));
        }
        if (req.path.equals("/api/DataMsg/List")) {
            return messages.stream().filter(m -> m.get("staffId").equals(req.query.get("staffId"))).toList();
        }
        return req.status(404, map("success", false, "msg", "not found"));
    }
}
