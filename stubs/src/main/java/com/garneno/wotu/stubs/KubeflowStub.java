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
 * A deployed inference service owns the Knative service, configuration and route
 * {name}-predictor-default and the revision {name}-predictor-default-00001, named in its status
 * and answered by the models web app (404 for any other). The pipelines and Grafana dashboards are
 * the few held here: pipelines listed newest first, dashboards searched by title.
 */
public class KubeflowStub extends StubServer {

    private final Map<String, Map<String, Object>> isvcs = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> runs = new LinkedHashMap<>();
    private final List<Map<String, Object>> pipelines = List.of(
            map("id", "p-train", "name", "train-model", "description", "trains a model", "created_at", "2026-01-05T08:00:00Z"),
            map("id", "p-serve", "name", "serve-model", "description", "deploys a trained model", "created_at", "2026-03-09T08:00:00Z"));
    private final List<Map<String, Object>> dashboards = List.of(
            map("id", 1, "uid", "knative-revision", "title", "Knative Serving - Revision HTTP Requests", "type", "dash-db",
                    "uri", "db/knative-serving-revision-http-requests", "url", "/grafana/d/knative-revision"),
            map("id", 2, "uid", "knative-scaling", "title", "Knative Serving - Scaling Debugging", "type", "dash-db",
                    "uri", "db/knative-serving-scaling-debugging", "url", "/grafana/d/knative-scaling"));
    /** The models web app's path segment of each Knative kind: its kind, and the answer's field. */
    private static final Map<String, String[]> KNATIVE = Map.of(
            "knativeServices", new String[]{"Service", "knativeService"},
            "configurations", new String[]{"Configuration", "knativeConfigurationK8sObject"},
            "revisions", new String[]{"Revision", "knativeRevisionK8sObject"},
            "routes", new String[]{"Route", "knativeRouteK8sObject"});

    @Override
    @SuppressWarnings("unchecked")
    protected Object handle(Req req) throws Exception {
        // The session is only checked for an authservice_session cookie of any value; it is never
        // validated against a real login.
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
            if (KNATIVE.containsKey(kind) && req.method.equals("GET")) {
                return knative(req, ns, kind, p[5]);
            }
            if (!kind.equals("inferenceservices")) {
                return req.status(404, map("success", false, "log", kind + " " + ns + "/" + p[5] + " not found"));
            }
            if (req.method.equals("POST")) {
                Map<String, Object> isvc = req.json();
                Map<String, Object> meta = (Map<String, Object>) isvc.get("metadata");
                meta.put("namespace", ns);
                String revision = meta.get("name") + "-predictor-default-00001";
                // The inference service is Ready as soon as it is created, with its URL under
                // example.com and both revisions set to the same first revision, where a real
                // deployment becomes Ready only after its predictor pods start.
                isvc.put("status", map("url", "http://" + meta.get("name") + "." + ns + ".example.com",
                        "conditions", List.of(map("type", "Ready", "status", "True")),
                        "components", map("predictor", map("latestCreatedRevision", revision, "latestReadyRevision", revision))));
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
                // Logs are one made-up line built from the service name and component, not read
                // from any pod.
                return map("success", true, "status", 200, "logs",
                        map(component, List.of(p[5] + "-" + component + ": serving " + ns + "/" + p[5])));
            }
            return map("success", true, "status", 200, "inferenceService", isvc);
        }
        if (req.path.equals("/grafana/api/search")) {
            String query = req.query.getOrDefault("query", "").toLowerCase();
            return dashboards.stream().filter(d -> ((String) d.get("title")).toLowerCase().contains(query)).toList();
        }
        if (req.path.equals("/pipeline/apis/v1beta1/pipelines")) {
            List<Map<String, Object>> listed = new ArrayList<>(pipelines);
            // Only created_at orders the list, whatever field sort_by names, and any page_token is
            // ignored: next_page_token is always empty, so at most page_size pipelines can ever be
            // listed.
            listed.sort(java.util.Comparator.comparing(pl -> (String) pl.get("created_at")));
            if (String.valueOf(req.query.get("sort_by")).endsWith(" desc")) {
                java.util.Collections.reverse(listed);
            }
            int size = Integer.parseInt(req.query.getOrDefault("page_size", "10"));
            return map("pipelines", listed.subList(0, Math.min(size, listed.size())), "total_size", pipelines.size(), "next_page_token", "");
        }
        if (req.path.equals("/pipeline/apis/v1beta1/runs") && req.method.equals("POST")) {
            Map<String, Object> run = new LinkedHashMap<>((Map<String, Object>) req.json());
            run.put("id", newId());
            // A new run stays Running and never moves on to a finished state as a real run would.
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
            // The workflow manifest is always the empty JSON object, not the run's actual
            // workflow.
            return map("run", run, "pipeline_runtime", map("workflow_manifest", "{}"));
        }
        if (req.path.equals("/pipeline/k8s/pod/logs")) {
            Map<String, Object> run = runs.get(req.query.get("runid"));
            if (run == null) {
                return req.status(404, "run " + req.query.get("runid") + " not found");
            }
            req.contentType = "text/plain;charset=UTF-8";
            // The pod log is one fixed "started" line; podname and podnamespace are only echoed
            // back.
            return "run " + run.get("name") + " pod " + req.query.get("podname") + " in " + req.query.get("podnamespace") + ": started\n";
        }
        if (req.path.startsWith("/v1/models/") && req.path.endsWith(":predict")) {
            String name = req.path.substring("/v1/models/".length(), req.path.length() - ":predict".length());
            String[] host = String.valueOf(req.header("Host")).split("\\.");
            if (host.length < 2 || !host[0].equals(name) || !isvcs.containsKey(host[1] + "/" + name)) {
                return req.status(404, map("error", "model " + name + " is not served at " + req.header("Host")));
            }
            // Each prediction is just the sum of its instance's numbers; no model is run.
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

    /** The Knative object of that kind and name owned by an inference service of the namespace. */
    @SuppressWarnings("unchecked")
    private Object knative(Req req, String ns, String kind, String name) {
        for (Map<String, Object> isvc : isvcs.values()) {
            Map<String, Object> meta = (Map<String, Object>) isvc.get("metadata");
            String owned = meta.get("name") + "-predictor-default";
            // Only revision 00001 exists for a service, no matter how often it is changed.
            if (ns.equals(meta.get("namespace")) && name.equals(kind.equals("revisions") ? owned + "-00001" : owned)) {
                String[] k = KNATIVE.get(kind);
                Map<String, Object> object = map("apiVersion", "serving.knative.dev/v1", "kind", k[0],
                        "metadata", map("name", name, "namespace", ns, "ownerReferences", List.of(map("kind", "InferenceService", "name", meta.get("name")))),
                        "spec", ((Map<String, Object>) isvc.get("spec")).get("predictor"),
                        "status", map("url", "http://" + owned + "." + ns + ".example.com", "conditions", List.of(map("type", "Ready", "status", "True"))));
                return map("success", true, "status", 200, k[1], object);
            }
        }
        return req.status(404, map("success", false, "log", kind + " " + ns + "/" + name + " not found"));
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
