package com.garneno.wotu.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Common ground of the stand-ins: an HTTP server on one local port that hands each request to
 * {@link #handle} and keeps a record of what it received (method, path, query, headers, body),
 * which {@code GET /__requests} returns as JSON.
 */
public abstract class StubServer {

    static final ObjectMapper JSON = new ObjectMapper();

    private final List<Map<String, Object>> received = new ArrayList<>();

    /** One request: its parts and, after handling, the status, headers and body of the reply. */
    public static class Req {
        public String method;
        public String path;
        public Map<String, String> query;
        public Map<String, String> headers = new LinkedHashMap<>();
        public String body;
        int status = 200;
        String contentType = "application/json;charset=UTF-8";
        final Map<String, String> replyHeaders = new LinkedHashMap<>();

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The body as JSON (a map, list or value). */
        @SuppressWarnings("unchecked")
        public <T> T json() throws IOException {
            return body == null || body.isEmpty() ? null : (T) JSON.readValue(body, Object.class);
        }

        /** The body as a form, application/x-www-form-urlencoded or multipart/form-data. */
        public Map<String, String> form() {
            String type = header("Content-Type");
            if (type == null || !type.startsWith("multipart/form-data")) {
                return params(body);
            }
            Map<String, String> map = new LinkedHashMap<>();
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (sep > 0 && name > 0 && name < sep) {
                    map.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(sep + 4, part.length() - 2));
                }
            }
            return map;
        }

        /** Sets the status and returns the object to answer with. */
        public Object status(int code, Object reply) {
            status = code;
            return reply;
        }

        public void replyHeader(String name, String value) {
            replyHeaders.put(name, value);
        }
    }

    /** Answers one request: a String is sent as it is, anything else as JSON, null as no body. */
    protected abstract Object handle(Req req) throws Exception;

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            req.query = params(ex.getRequestURI().getRawQuery());
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
            req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object reply;
            if (req.path.equals("/__requests")) {
                synchronized (received) {
                    reply = new ArrayList<>(received);
                }
            } else {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("method", req.method);
                record.put("path", req.path);
                record.put("query", req.query);
                record.put("headers", req.headers);
                record.put("body", req.body);
                synchronized (received) {
                    received.add(record);
                }
                try {
                    synchronized (this) {
                        reply = handle(req);
                    }
                } catch (Exception e) {
                    // A handler that throws gives a 500 whose body is only a message field, not
                    // the imitated service's own error format.
                    reply = req.status(500, Map.of("message", String.valueOf(e)));
                }
            }
            byte[] out = reply == null ? new byte[0]
                    : (reply instanceof String ? (String) reply : JSON.writeValueAsString(reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", req.contentType);
            req.replyHeaders.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.sendResponseHeaders(req.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        }
    }

    static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
