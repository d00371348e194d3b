package com.garneno.wotu.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Rancher v3 API under /v3: the projects of cluster "local" (Default and
 * System, as Rancher creates them) and their deployment workloads, kept in memory. Each call must
 * carry the API key {@link #API_KEY} as "Authorization: Bearer …". Workloads are created with
 * POST /v3/project/{projectId}/workloads and addressed as deployment:{namespace}:{name}; redeploy
 * stamps the pod template with a new cattle.io/timestamp.
 */
public class RancherStub extends StubServer {

    static final String API_KEY = "token-wotu:wotusecret";

    private final List<Map<String, Object>> projects = List.of(
            map("id", "local:p-default", "type", "project", "name", "Default", "clusterId", "local"),
            map("id", "local:p-system", "type", "project", "name", "System", "clusterId", "local"));
    private final Map<String, Map<String, Object>> deployments = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    protected Object handle(Req req) throws Exception {
        if (!("Bearer " + API_KEY).equals(req.header("Authorization"))) {
            return req.status(401, map("type", "error", "status", "401", "message", "must authenticate"));
        }
        String[] p = req.path.substring(1).split("/");
        if (req.path.equals("/v3/projects")) {
            return map("type", "collection", "resourceType", "project", "data", projects);
        }
        if (p.length < 4 || !p[1].equals("project") || !p[3].equals("workloads")
                || projects.stream().noneMatch(pr -> pr.get("id").equals(p[2]))) {
            return req.status(404, map("type", "error", "status", "404", "message", "not found"));
        }
        if (p.length == 4 && req.method.equals("POST")) {
            Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) req.json());
            String id = "deployment:" + d.get("namespaceId") + ":" + d.get("name");
            d.put("id", id);
            d.put("type", "deployment");
            d.put("projectId", p[2]);
            // A workload is active as soon as it is created, with no updating phase while its pods
            // start.
            d.put("state", "active");
            deployments.put(p[2] + "/" + id, d);
            return req.status(201, d);
        }
        Map<String, Object> d = p.length == 5 ? deployments.get(p[2] + "/" + p[4]) : null;
        if (d == null) {
            return req.status(404, map("type", "error", "status", "404", "message", "not found"));
        }
        if (req.method.equals("PUT")) {
            Map<String, Object> update = req.json();
            update.keySet().removeAll(List.of("id", "type", "projectId", "namespaceId", "name"));
            d.putAll(update);
            return d;
        }
        if (req.method.equals("POST") && "redeploy".equals(req.query.get("action"))) {
            Map<String, Object> annotations = (Map<String, Object>) d.computeIfAbsent("annotations", k -> new LinkedHashMap<>());
            annotations.put("cattle.io/timestamp", java.time.Instant.now().toString());
            // The redeploys list is kept only by this stub; Rancher returns no such field.
            List<Object> history = (List<Object>) d.computeIfAbsent("redeploys", k -> new ArrayList<>());
            history.add(annotations.get("cattle.io/timestamp"));
            return d;
        }
        // Any other call, DELETE included, returns the workload unchanged instead of removing it.
        return d;
    }
}
