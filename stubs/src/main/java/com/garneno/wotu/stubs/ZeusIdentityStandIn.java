/*
 * The directory is a fixed set of three users, two roles and two orgs that never changes while the
 * server runs, so any other id finds no rows rather than an entry from a live directory.
 */
package com.garneno.wotu.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Zeus identity service that 015's ZeusThirdIdentityServiceImpl calls, over a
 * small in-memory directory (users with their roles and org):
 * GET /zsSysService/api/CommonQuery/CommonApi?action=GetUserBpmRoleList&empId= answers
 * {Result:{ResultSet:[{ROLEID}]}}; the definition APIs GET /zeus/GetUserListByBranchId?id= (user
 * emplid, staffname), /zeus/getTaskUsers?id=users&id2=roles or orgs (the named users and the
 * members of the named roles and orgs), /zeus/role?id= (pk, name) and /zeus/org?id= (pk, orgname)
 * answer {Result:{ResultSet:[…]}}. Port: first argument (default 16102).
 */
public class ZeusIdentityStandIn {

    record User(String emplid, String staffname, List<String> roles, String org) {
    }

    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final Map<String, String> ROLES = Map.of("R1", "Approver", "R2", "Manager");
    static final Map<String, String> ORGS = Map.of("O1", "Head office", "O2", "Branch office");

    static {
        for (User u : List.of(new User("ZIY00000002", "Alice", List.of("R1"), "O1"),
                new User("ZIY00000003", "Bob", List.of("R1", "R2"), "O1"),
                new User("ZIY00000004", "Carol", List.of("R2"), "O2"))) {
            USERS.put(u.emplid(), u);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 16102;
        ObjectMapper json = new ObjectMapper();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            List<Map<String, Object>> rows = new ArrayList<>();
            if (path.endsWith("/CommonQuery/CommonApi") && "GetUserBpmRoleList".equals(q.get("action"))) {
                User u = USERS.get(q.get("empId"));
                if (u != null) {
                    u.roles().forEach(r -> rows.add(Map.of("ROLEID", r)));
                }
            } else if (path.equals("/zeus/GetUserListByBranchId")) {
                ids(q.get("id")).stream().filter(USERS::containsKey).forEach(id -> rows.add(user(USERS.get(id))));
            } else if (path.equals("/zeus/getTaskUsers")) {
                List<String> users = ids(q.get("id"));
                List<String> groups = ids(q.get("id2"));
                USERS.values().stream()
                        .filter(u -> users.contains(u.emplid()) || groups.contains(u.org()) || u.roles().stream().anyMatch(groups::contains))
                        .forEach(u -> rows.add(user(u)));
            } else if (path.equals("/zeus/role")) {
                ids(q.get("id")).stream().filter(ROLES::containsKey).forEach(id -> rows.add(Map.of("pk", id, "name", ROLES.get(id))));
            } else if (path.equals("/zeus/org")) {
                ids(q.get("id")).stream().filter(ORGS::containsKey).forEach(id -> rows.add(Map.of("pk", id, "orgname", ORGS.get(id))));
            } else {
                HolidayApiStandIn.reply(ex, 404, "{}");
                return;
            }
            HolidayApiStandIn.reply(ex, 200, json.writeValueAsString(Map.of("Result", Map.of("ResultSet", rows))));
        });
        server.start();
        System.out.println("zeus identity stand-in on " + port);
    }

    static Map<String, Object> user(User u) {
        return Map.of("emplid", u.emplid(), "staffname", u.staffname());
    }

    static List<String> ids(String value) {
        return value == null || value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
