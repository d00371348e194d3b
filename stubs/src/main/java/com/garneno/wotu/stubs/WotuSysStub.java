package com.garneno.wotu.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the wotu-sys service: people from the HR master data (by ZIY code, field emplid)
 * with their user extensions (field code), and projects (by id and by orgId), kept in memory. The
 * save endpoints take one record as JSON and store it under its key.
 */
public class WotuSysStub extends StubServer {

    private final Map<String, Map<String, Object>> people = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> extensions = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> projects = new LinkedHashMap<>();

    @Override
    protected Object handle(Req req) throws Exception {
        String ziy = req.query.get("ziy");
        switch (req.path) {
            case "/api/hrperson/save":
                return save(req, people, "emplid");
            case "/api/hrperson/saveExtend":
                return save(req, extensions, "code");
            case "/api/project/save":
                return save(req, projects, "id");
            case "/api/hrperson/getPerson":
                return people.get(ziy);
            case "/api/hrperson/getPersonName":
                req.contentType = "text/plain;charset=UTF-8";
                return people.containsKey(ziy) ? String.valueOf(people.get(ziy).get("name")) : null;
            case "/api/hrperson/getExtend":
                return extensions.get(ziy);
            case "/api/project/getProjects":
                return new ArrayList<>(projects.values());
            case "/api/project/findAllByOrgId":
                List<Map<String, Object>> found = new ArrayList<>();
                projects.values().stream().filter(p -> String.valueOf(p.get("orgId")).equals(req.query.get("orgId"))).forEach(found::add);
                return found;
            case "/api/project/getById":
                return projects.get(req.query.get("id"));
            default:
                return req.status(404, map("status", 404, "error", "Not Found", "path", req.path));
        }
    }

    private static Object save(Req req, Map<String, Map<String, Object>> store, String key) throws Exception {
        Map<String, Object> record = req.json();
        if (record == null || record.get(key) == null) {
            return req.status(400, map("status", 400, "error", key + " is required"));
        }
        store.put(String.valueOf(record.get(key)), record);
        return record;
    }
}
