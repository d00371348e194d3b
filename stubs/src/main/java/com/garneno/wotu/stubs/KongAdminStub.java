package com.garneno.wotu.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the Kong Admin API (services and their routes), kept in memory. Services and
 * routes are addressed by id or name; names are unique; a route belongs to one service and a
 * service with routes cannot be deleted.
 */
public class KongAdminStub extends StubServer {

    private final Map<String, Map<String, Object>> services = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> routes = new LinkedHashMap<>();

    @Override
    protected Object handle(Req req) throws Exception {
        String[] p = req.path.substring(1).split("/");
        // Only paths under /services are served here; Kong's top-level /routes and its other
        // entity paths answer 404.
        if (p.length == 0 || !p[0].equals("services")) {
            return notFound(req);
        }
        if (p.length == 1 && req.method.equals("POST")) {
            // No field of the body is checked, whereas Kong refuses a service without a host or
            // url.
            return create(req, services, req.json(), null);
        }
        Map<String, Object> service = find(services, p[1]);
        if (p.length == 2) {
            // An unknown service gives 404 for every method, DELETE included, where Kong answers a
            // DELETE of a missing entity with 204.
            if (service == null) {
                return notFound(req);
            }
            switch (req.method) {
                case "GET":
                    return service;
                case "PATCH":
                    return patch(req, services, service, req.json());
                case "DELETE":
                    if (routes.values().stream().anyMatch(r -> service.get("id").equals(serviceId(r)))) {
                        return req.status(400, Map.of("message", "an existing 'routes' entity references this 'services' entity"));
                    }
                    services.remove(service.get("id"));
                    return req.status(204, null);
                default:
                    // PUT also lands here with 405, while Kong treats PUT on a service or route as
                    // create-or-replace.
                    return req.status(405, Map.of("message", "Method not allowed"));
            }
        }
        if (service == null || !p[2].equals("routes")) {
            return notFound(req);
        }
        if (p.length == 3 && req.method.equals("POST")) {
            return create(req, routes, req.json(), service.get("id"));
        }
        Map<String, Object> route = p.length == 4 ? find(routes, p[3]) : null;
        if (route == null || !service.get("id").equals(serviceId(route))) {
            return notFound(req);
        }
        switch (req.method) {
            case "GET":
                return route;
            case "PATCH":
                return patch(req, routes, route, req.json());
            case "DELETE":
                routes.remove(route.get("id"));
                return req.status(204, null);
            default:
                return req.status(405, Map.of("message", "Method not allowed"));
        }
    }

    private Object create(Req req, Map<String, Map<String, Object>> store, Map<String, Object> body, Object serviceId) {
        if (body.get("name") != null && find(store, body.get("name").toString()) != null) {
            return req.status(409, Map.of("message", "UNIQUE violation detected on '{name=\"" + body.get("name") + "\"}'"));
        }
        Map<String, Object> entity = new LinkedHashMap<>(body);
        entity.put("id", newId());
        entity.put("created_at", System.currentTimeMillis() / 1000);
        if (serviceId != null) {
            entity.put("service", Map.of("id", serviceId));
        }
        store.put((String) entity.get("id"), entity);
        return req.status(201, entity);
    }

    private Object patch(Req req, Map<String, Map<String, Object>> store, Map<String, Object> entity, Map<String, Object> body) {
        Object name = body.get("name");
        if (name != null && find(store, name.toString()) != null && find(store, name.toString()) != entity) {
            return req.status(409, Map.of("message", "UNIQUE violation detected on '{name=\"" + name + "\"}'"));
        }
        body.remove("id");
        entity.putAll(body);
        entity.put("updated_at", System.currentTimeMillis() / 1000);
        return entity;
    }

    private static Map<String, Object> find(Map<String, Map<String, Object>> store, String idOrName) {
        Map<String, Object> byId = store.get(idOrName);
        return byId != null ? byId
                : store.values().stream().filter(e -> idOrName.equals(e.get("name"))).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static Object serviceId(Map<String, Object> route) {
        return ((Map<String, Object>) route.get("service")).get("id");
    }

    private static Object notFound(Req req) {
        return req.status(404, Map.of("message", "Not found"));
    }
}
