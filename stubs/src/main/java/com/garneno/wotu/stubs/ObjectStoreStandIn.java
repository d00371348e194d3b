package com.garneno.wotu.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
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
 * Authorization header or in a signed URL's query. It speaks plain HTTP/1.1 itself: the COS client
 * sends a Host of host:port/bucket, and reads Content-Length by its exact case.
 */
class ObjectStoreStandIn {
    record StoredObject(byte[] data, String etag, Map<String, String> headers) {}

    record Reply(int status, byte[] body, Map<String, String> headers) {}

    private final String metaPrefix;
    private final String accessKey;
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    ObjectStoreStandIn(String metaPrefix, String accessKey) {
        this.metaPrefix = metaPrefix;
        this.accessKey = accessKey;
    }

    void start(int port) throws IOException {
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println(getClass().getSimpleName() + " listening on " + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    private void serve(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream()); OutputStream out = socket.getOutputStream()) {
            String requestLine;
            while ((requestLine = line(in)) != null && !requestLine.isEmpty()) {
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                byte[] body;
                if (headers.containsKey("content-length")) {
                    body = in.readNBytes(Integer.parseInt(headers.get("content-length")));
                } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                        all.writeBytes(in.readNBytes(size));
                    }
                    while (!line(in).isEmpty()) {
                        // trailers
                    }
                    body = all.toByteArray();
                } else {
                    body = new byte[0];
                }
                Reply reply;
                try {
                    reply = handle(parts[0], parts[1], headers, body);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new Reply(500, xml("Error", "Code", "InternalError", "Message", String.valueOf(e)), Map.of());
                }
                write(out, parts[0], reply);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private Reply handle(String method, String target, Map<String, String> requestHeaders, byte[] body) throws Exception {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = query(q < 0 ? null : target.substring(q + 1));
        if (query.containsKey("apiversion")) {
            return new Reply(200, null, Map.of("x-obs-api", "3.0"));
        }
        String auth = requestHeaders.get("authorization");
        // The access key only has to appear somewhere in the Authorization header or as any query
        // value; no signature is checked, where OBS and COS reject a request whose signature does
        // not match.
        if (!(auth != null && auth.contains(accessKey)) && !query.containsValue(accessKey)) {
            return new Reply(403, xml("Error", "Code", "AccessDenied", "Message", "unknown access key"), Map.of());
        }
        String[] parts = path.substring(1).split("/", 2);
        // Buckets are never created or checked: any bucket name is accepted, where the real
        // services answer NoSuchBucket.
        String bucket = parts[0];
        String key = parts.length > 1 ? URLDecoder.decode(parts[1].replace("+", "%2B"), StandardCharsets.UTF_8) : "";
        String id = bucket + "/" + key;
        String uploadId = query.get("uploadId");
        switch (method) {
            case "PUT" -> {
                if (query.containsKey("metadata")) {
                    StoredObject old = objects.get(id);
                    if (old == null) {
                        return new Reply(404, xml("Error", "Code", "NoSuchKey"), Map.of());
                    }
                    Map<String, String> headers = new HashMap<>(old.headers());
                    headers.putAll(kept(requestHeaders));
                    objects.put(id, new StoredObject(old.data(), old.etag(), headers));
                    return new Reply(200, null, Map.of());
                } else if (uploadId != null) {
                    Map<Integer, byte[]> upload = uploads.get(uploadId);
                    if (upload == null) {
                        return new Reply(404, xml("Error", "Code", "NoSuchUpload"), Map.of());
                    }
                    // Parts of any size are accepted, empty ones included; the real services
                    // reject non-final parts below their minimum part size.
                    upload.put(Integer.parseInt(query.get("partNumber")), body);
                    return new Reply(200, null, Map.of("ETag", quoted(md5(body))));
                }
                StoredObject stored = new StoredObject(body, md5(body), kept(requestHeaders));
                objects.put(id, stored);
                return new Reply(200, null, Map.of("ETag", quoted(stored.etag())));
            }
            case "GET", "HEAD" -> {
                StoredObject stored = objects.get(id);
                if (stored == null) {
                    return new Reply(404, xml("Error", "Code", "NoSuchKey", "Key", key), Map.of());
                }
                Map<String, String> headers = new HashMap<>(stored.headers());
                headers.put("ETag", quoted(stored.etag()));
                // A Range header is ignored: a GET always returns the whole object.
                return new Reply(200, stored.data(), headers);
            }
            case "DELETE" -> {
                if (uploadId != null) {
                    uploads.remove(uploadId);
                } else {
                    objects.remove(id);
                }
                return new Reply(204, null, Map.of());
            }
            case "POST" -> {
                if (query.containsKey("uploads")) {
                    String newId = UUID.randomUUID().toString().replace("-", "");
                    uploads.put(newId, new ConcurrentHashMap<>());
                    return new Reply(200, xml("InitiateMultipartUploadResult", "Bucket", bucket, "Key", key, "UploadId", newId), Map.of());
                } else if (uploadId != null) {
                    Map<Integer, byte[]> upload = uploads.remove(uploadId);
                    if (upload == null) {
                        return new Reply(404, xml("Error", "Code", "NoSuchUpload"), Map.of());
                    }
                    // Only the parts the completion request lists are joined, in part-number order.
                    Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
                    TreeMap<Integer, byte[]> listed = new TreeMap<>();
                    while (m.find()) {
                        // The ETag listed with each part in the completion request is not compared
                        // with the ETag of the part that was uploaded.
                        int n = Integer.parseInt(m.group(1));
                        if (!upload.containsKey(n)) {
                            return new Reply(400, xml("Error", "Code", "InvalidPart"), Map.of());
                        }
                        listed.put(n, upload.get(n));
                    }
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    listed.values().forEach(all::writeBytes);
                    byte[] data = all.toByteArray();
                    // The completed object keeps none of the headers or metadata sent when the
                    // upload was initiated, unlike the real services, which store them with the
                    // object.
                    objects.put(id, new StoredObject(data, md5(data), Map.of()));
                    return new Reply(200, xml("CompleteMultipartUploadResult", "Location", "/" + id, "Bucket", bucket, "Key", key,
                            "ETag", quoted(md5(data))), Map.of());
                }
                return new Reply(400, xml("Error", "Code", "InvalidRequest"), Map.of());
            }
            default -> {
                return new Reply(405, null, Map.of());
            }
        }
    }

    /** The headers given with an upload that are served back on a read. */
    private Map<String, String> kept(Map<String, String> requestHeaders) {
        Map<String, String> headers = new HashMap<>();
        requestHeaders.forEach((name, value) -> {
            if (name.startsWith(metaPrefix + "meta-") || name.equals("content-type") || name.equals("content-disposition")) {
                headers.put(name, value);
            }
        });
        return headers;
    }

    private static void write(OutputStream out, String method, Reply reply) throws IOException {
        byte[] body = reply.body() == null ? new byte[0] : reply.body();
        Map<String, String> headers = new LinkedHashMap<>(reply.headers());
        if (body.length > 0 && !headers.containsKey("content-type")) {
            headers.put("Content-Type", body[0] == '<' ? "application/xml" : "application/octet-stream");
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status()).append(reply.status() < 300 ? " OK" : " Error").append("\r\n");
        headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
        if (reply.status() != 204) {
            head.append("Content-Length: ").append(body.length).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (!method.equals("HEAD")) {
            out.write(body);
        }
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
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
}
