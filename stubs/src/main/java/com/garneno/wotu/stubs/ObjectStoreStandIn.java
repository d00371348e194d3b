package com.garneno.wotu.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The object-store calls the Huawei OBS and Tencent COS SDKs make, addressed path-style
 * (/bucket/key), kept in memory: put, get, delete, set metadata, and multipart uploads (initiate,
 * upload part, complete, abort). A request must carry the configured access key, in its
 * Authorization header or in a signed URL's query.
 */
class ObjectStoreStandIn {
    record StoredObject(byte[] data, String etag, Map<String, String> headers) {}

    private final String metaPrefix;
    private final String accessKey;
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    ObjectStoreStandIn(String metaPrefix, String accessKey) {
        this.metaPrefix = metaPrefix;
        this.accessKey = accessKey;
    }

    void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, xml("Error", "Code", "InternalError", "Message", String.valueOf(e)), Map.of());
            } finally {
                ex.close();
            }
        });
        server.start();
        System.out.println(getClass().getSimpleName() + " listening on " + port);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (query.containsKey("apiversion")) {
            send(ex, 200, new byte[0], Map.of("x-obs-api", "3.0"));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!(auth != null && auth.contains(accessKey)) && !query.containsValue(accessKey)) {
            send(ex, 403, xml("Error", "Code", "AccessDenied", "Message", "unknown access key"), Map.of());
            return;
        }
        String[] parts = path.substring(1).split("/", 2);
        String bucket = parts[0];
        String key = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
        String id = bucket + "/" + key;
        String uploadId = query.get("uploadId");
        switch (method) {
            case "PUT" -> {
                if (query.containsKey("metadata")) {
                    StoredObject old = objects.get(id);
                    if (old == null) {
                        send(ex, 404, xml("Error", "Code", "NoSuchKey"), Map.of());
                        return;
                    }
                    Map<String, String> headers = new HashMap<>(old.headers());
                    headers.putAll(kept(ex));
                    objects.put(id, new StoredObject(old.data(), old.etag(), headers));
                    send(ex, 200, new byte[0], Map.of());
                } else if (uploadId != null) {
                    Map<Integer, byte[]> upload = uploads.get(uploadId);
                    if (upload == null) {
                        send(ex, 404, xml("Error", "Code", "NoSuchUpload"), Map.of());
                        return;
                    }
                    upload.put(Integer.parseInt(query.get("partNumber")), body);
                    send(ex, 200, new byte[0], Map.of("ETag", quoted(md5(body))));
                } else {
                    StoredObject stored = new StoredObject(body, md5(body), kept(ex));
                    objects.put(id, stored);
                    send(ex, 200, new byte[0], Map.of("ETag", quoted(stored.etag())));
                }
            }
            case "GET", "HEAD" -> {
                StoredObject stored = objects.get(id);
                if (stored == null) {
                    send(ex, 404, xml("Error", "Code", "NoSuchKey", "Key", key), Map.of());
                    return;
                }
                Map<String, String> headers = new HashMap<>(stored.headers());
                headers.put("ETag", quoted(stored.etag()));
                send(ex, 200, method.equals("HEAD") ? null : stored.data(), headers);
            }
            case "DELETE" -> {
                if (uploadId != null) {
                    uploads.remove(uploadId);
                } else {
                    objects.remove(id);
                }
                send(ex, 204, null, Map.of());
            }
            case "POST" -> {
                if (query.containsKey("uploads")) {
                    String newId = UUID.randomUUID().toString().replace("-", "");
                    uploads.put(newId, new ConcurrentHashMap<>());
                    send(ex, 200, xml("InitiateMultipartUploadResult", "Bucket", bucket, "Key", key, "UploadId", newId), Map.of());
                } else if (uploadId != null) {
                    Map<Integer, byte[]> upload = uploads.remove(uploadId);
                    if (upload == null) {
                        send(ex, 404, xml("Error", "Code", "NoSuchUpload"), Map.of());
                        return;
                    }
                    // Only the parts the completion request lists are joined, in part-number order.
                    Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
                    TreeMap<Integer, byte[]> listed = new TreeMap<>();
                    while (m.find()) {
                        int n = Integer.parseInt(m.group(1));
                        if (!upload.containsKey(n)) {
                            send(ex, 400, xml("Error", "Code", "InvalidPart"), Map.of());
                            return;
                        }
                        listed.put(n, upload.get(n));
                    }
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    listed.values().forEach(all::writeBytes);
                    byte[] data = all.toByteArray();
                    objects.put(id, new StoredObject(data, md5(data), Map.of()));
                    send(ex, 200, xml("CompleteMultipartUploadResult", "Location", "/" + id, "Bucket", bucket, "Key", key,
                            "ETag", quoted(md5(data))), Map.of());
                } else {
                    send(ex, 400, xml("Error", "Code", "InvalidRequest"), Map.of());
                }
            }
            default -> send(ex, 405, null, Map.of());
        }
    }

    /** The headers given with an upload that are served back on a read. */
    private Map<String, String> kept(HttpExchange ex) {
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((name, values) -> {
            String lower = name.toLowerCase();
            if (lower.startsWith(metaPrefix + "meta-") || lower.equals("content-type") || lower.equals("content-disposition")) {
                headers.put(lower, values.get(0));
            }
        });
        return headers;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static String md5(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    }

    private static String quoted(String s) {
        return "\"" + s + "\"";
    }

    private static byte[] xml(String root, String... fields) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(root).append('>');
        for (int i = 0; i + 1 < fields.length; i += 2) {
            sb.append('<').append(fields[i]).append('>').append(fields[i + 1].replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(fields[i]).append('>');
        }
        return sb.append("</").append(root).append('>').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, byte[] body, Map<String, String> headers) throws IOException {
        headers.forEach((k, v) -> ex.getResponseHeaders().put(k, List.of(v)));
        if (body != null && body.length > 0 && !headers.containsKey("content-type")) {
            ex.getResponseHeaders().set("Content-Type", body[0] == '<' ? "application/xml" : "application/octet-stream");
        }
        if (body == null || status == 204) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
