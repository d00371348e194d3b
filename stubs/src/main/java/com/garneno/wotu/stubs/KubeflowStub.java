package com.garneno.wotu.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a Kubeflow gateway: the models web app API (inference services per namespace),
 * the Pipelines v1beta1 API (pipelines and runs, plus pod logs) and Grafana search, and for the
 * KFServing predictor of a deployed model. Every call needs the dashboard session cookie
 * (authservice_session); creating or deleting an inference service also needs the x-xsrf-token
 * header to equal the XSRF-TOKEN cookie. A predict call is routed by its Host header
 * ({name}.{namespace}.…) to a deployed inference service and answers the sum of each instance.
 */
public class KubeflowStub extends StubServer {

    private final Map<String, Map<String, Object>> isvcs = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> runs = new LinkedHashMap<>();
    private final List<Map<String, Object>> pipelines = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected Object handle(Req req) throws Exception {
        String cookie = req.header("Cookie");
        if (cookie == null || !cookie.contains("authservice_session=")) {
            return req.status(401, map("success", false, "log", "no session"));
        }
        String[] p = req.path.substring(1).split("/");
        if (req.path.startsWith("/models/api/namespaces/")) {
            String ns = p[3];
            String kind = p[4];
            if (!req.method.equals("GET") && !xsrf(cookie).equals(req.header("x-xsrf-token"))) {
                return req.status(403, map("success", false, "log", "xsrf token mismatch"));
            }
            if (!kind.equals("inferenceservices")) {
                return req.status(404, map("success", false, "log", kind + " " + ns + "/" + p[5] + " not found"));
            }
            if (req.method.equals("POST")) {
                Map<String, Object> isvc = req.json();
                Map<String, Object> meta = (Map<String, Object>) isvc.get("metadata");
                meta.put("namespace", ns);
                isvc.put("status", map("url", "http://" + meta.get("name") + "." + ns + ".example.com",
                        "conditions", List.of(map("type", "Ready", "status", "True"))));
                isvcs.put(ns + "/" + meta.get("name"), isvc);
                return map("success", true, "status", 200);
            }
            Map<String, Object> isvc = isvcs.get(ns + "/" + p[5]);
            if (isvc == null) {
                return req.status(404, map("success", false, "log", "inferenceservice " + ns + "/" + p[5] + " not found"));
            }
            if (req.method.equals("DELETE")) {
                isvcs.remove(ns + "/" + p[5]);
                return map("success", true, "status", 200);
            }
            if ("true".equals(req.query.get("logs"))) {
                String component = req.query.getOrDefault("component", "predictor");
                return map("success", true, "status", 200, "logs",
                        map(component, List.of(p[5] + "-" + component + ": serving " + ns + "/" + p[5])));
            }
            return map("success", true, "status", 200, "inferenceService", isvc);
        }
        if (req.path.equals("/grafana/api/search")) {
            return List.of();
        }
        if (req.path.equals("/pipeline/apis/v1beta1/pipelines")) {
            return map("pipelines", pipelines, "total_size", pipelines.size(), "next_page_token", "");
        }
        if (req.path.equals("/pipeline/apis/v1beta1/runs") && req.method.equals("POST")) {
            Map<String, Object> run = new LinkedHashMap<>((Map<String, Object>) req.json());
            run.put("id", newId());
            run.put("status", "Running");
            run.put("storage_state", "STORAGESTATE_AVAILABLE");
            run.put("created_at", java.time.Instant.now().toString());
            runs.put((String) run.get("id"), run);
            return map("run", run);
        }
        if (req.path.startsWith("/pipeline/apis/v1beta1/runs/")) {
            String id = p[4];
            boolean archive = id.endsWith(":archive");
            Map<String, Object> run = runs.get(archive ? id.substring(0, id.length() - ":archive".length()) : id);
            if (run == null) {
                return req.status(404, map("error", "Run " + id + " not found", "code", 5));
            }
            if (archive) {
                run.put("storage_state", "STORAGESTATE_ARCHIVED");
                return map();
            }
            if (req.method.equals("DELETE")) {
                runs.remove(id);
                return map();
            }
            return map("run", run, "pipeline_runtime", map("workflow_manifest", "{}"));
        }
        if (req.path.equals("/pipeline/k8s/pod/logs")) {
            Map<String, Object> run = runs.get(req.query.get("runid"));
            if (run == null) {
                return req.status(404, "run " + req.query.get("runid") + " not found");
            }
            req.contentType = "text/plain;charset=UTF-8";
            return "run " + run.get("name") + " pod " + req.query.get("podname") + " in " + req.query.get("podnamespace") + ": started\n";
        }
        if (req.path.startsWith("/v1/models/") && req.path.endsWith(":predict")) {
            String name = req.path.substring("/v1/models/".length(), req.path.length() - ":predict".length());
            String[] host = String.valueOf(req.header("Host")).split("\\.");
            if (host.length < 2 || !host[0].equals(name) || !isvcs.containsKey(host[1] + "/" + name)) {
                return req.status(404, map("error", "model " + name + " is not served at " + req.header("Host")));
            }
            List<Object> predictions = new ArrayList<>();
            for (Object instance : (List<Object>) ((Map<String, Object>) req.json()).get("instances")) {
                double sum = 0;
                for (Object v : (List<Object>) instance) {
                    sum += ((Number) v).doubleValue();
                }
                predictions.add(sum);
            }
            return map("model_name", name, "predictions", predictions);
        }
        return req.status(404, "404 page not found");
    }

    private static String xsrf(String cookie) {
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("XSRF-TOKEN=")) {
                return part.trim().substring("XSRF-TOKEN=".length());
            }
        }
        return "";
    }
}
