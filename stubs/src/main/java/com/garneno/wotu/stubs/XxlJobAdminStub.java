package com.garneno.wotu.stubs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for an xxl-job admin (2.3+): job definitions kept in memory, created, changed,
 * triggered, started, stopped and removed. It speaks to two clients, each in the format it reads:
 * <ul>
 * <li>under {@code /xxl-job-admin/}: the admin's own web API. {@code login} checks the account
 * and sets the XXL_JOB_LOGIN_IDENTITY cookie; the {@code jobinfo/*} calls need that cookie, take
 * form fields and answer {@code {code, msg, content}} (code 200 on success).</li>
 * <li>under {@code /api/}: the same jobs for a client that sends add/update as a JSON job and
 * reads {@code {success, code, msg, data}}; it sends no login cookie.</li>
 * </ul>
 */
public class XxlJobAdminStub extends StubServer {

    static final String USER = "admin";
    static final String PASSWORD = "123456";

    private final Map<Integer, Map<String, Object>> jobs = new LinkedHashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private int nextId = 1;

    @Override
    protected Object handle(Req req) throws Exception {
        String path = req.path;
        if (path.equals("/xxl-job-admin/login")) {
            Map<String, String> f = req.form();
            if (!USER.equals(f.get("userName")) || !PASSWORD.equals(f.get("password"))) {
                return map("code", 500, "msg", "账号或密码错误");
            }
            String identity = newId();
            sessions.add(identity);
            req.replyHeader("Set-Cookie", "XXL_JOB_LOGIN_IDENTITY=" + identity + "; Path=/; HttpOnly");
            return map("code", 200, "msg", null, "content", null);
        }
        if (path.startsWith("/xxl-job-admin/jobinfo/")) {
            if (!sessions.contains(cookie(req.header("Cookie")))) {
                return map("code", 500, "msg", "请先登录");
            }
            Map<String, String> f = req.form();
            Map<String, Object> r = jobinfo(path.substring("/xxl-job-admin/jobinfo/".length()), new LinkedHashMap<>(f), f.get("id"));
            return r.containsKey("error") ? map("code", 500, "msg", r.get("error"))
                    : r.containsKey("page") ? r.get("page") : map("code", 200, "msg", null, "content", r.get("content"));
        }
        if (path.startsWith("/api/jobinfo/")) {
            String action = path.substring("/api/jobinfo/".length());
            boolean asJson = action.equals("add") || action.equals("update");
            Map<String, Object> fields = asJson ? req.json() : new LinkedHashMap<>(req.form());
            Map<String, Object> r = jobinfo(action, fields, fields.get("id"));
            return r.containsKey("error") ? map("success", false, "code", "500", "msg", r.get("error"), "data", null)
                    : r.containsKey("page") ? r.get("page") : map("success", true, "code", "200", "msg", "", "data", r.get("content"));
        }
        return req.status(404, map("code", 404, "msg", "not found"));
    }

    /** One job action on the store: "content" on success, "error" on failure, "page" for pageList. */
    private Map<String, Object> jobinfo(String action, Map<String, Object> fields, Object idValue) {
        Integer id = idValue == null || idValue.toString().isEmpty() ? null : Integer.valueOf(idValue.toString());
        if (action.equals("add")) {
            if (blank(fields.get("jobDesc")) || blank(fields.get("scheduleConf"))) {
                return map("error", "jobDesc and scheduleConf are required");
            }
            int newId = nextId++;
            Map<String, Object> job = new LinkedHashMap<>(fields);
            job.put("id", newId);
            job.put("triggerStatus", 0);
            job.put("triggerCount", 0);
            jobs.put(newId, job);
            return map("content", String.valueOf(newId));
        }
        if (action.equals("pageList")) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> job : jobs.values()) {
                String desc = String.valueOf(fields.getOrDefault("jobDesc", ""));
                if (String.valueOf(job.get("jobDesc")).contains(desc)
                        && String.valueOf(job.get("jobGroup")).equals(String.valueOf(fields.get("jobGroup")))) {
                    found.add(job);
                }
            }
            return map("page", map("recordsTotal", found.size(), "recordsFiltered", found.size(), "data", found));
        }
        Map<String, Object> job = id == null ? null : jobs.get(id);
        if (job == null) {
            return map("error", "任务不存在");
        }
        switch (action) {
            case "update":
                fields.remove("id");
                job.putAll(fields);
                break;
            case "trigger":
                job.put("triggerCount", (Integer) job.get("triggerCount") + 1);
                job.put("lastTriggerParam", fields.get("executorParam"));
                break;
            case "start":
                job.put("triggerStatus", 1);
                break;
            case "stop":
                job.put("triggerStatus", 0);
                break;
            case "remove":
            case "delete":
                jobs.remove(id);
                break;
            default:
                return map("error", "unknown action " + action);
        }
        return map("content", null);
    }

    private static boolean blank(Object v) {
        return v == null || v.toString().isBlank();
    }

    private static String cookie(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith("XXL_JOB_LOGIN_IDENTITY=")) {
                return p.substring("XXL_JOB_LOGIN_IDENTITY=".length());
            }
        }
        return null;
    }
}
