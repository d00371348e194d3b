package com.garneno.wotu.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Huawei Cloud SMS (POST /sms/batchSendSms/v1), as called by 063's
 * HuaweiCloudSmsService. It checks the WSSE UsernameToken against the application key and secret
 * it was started with, checks the sender channel, keeps every accepted message in memory and
 * answers with one result entry per receiver.
 * Arguments: port appKey appSecret sender.
 */
public class HuaweiCloudSms {
    private static final Pattern TOKEN = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final List<Map<String, String>> SENT = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String appKey = args[1];
        String appSecret = args[2];
        String sender = args[3];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sms/batchSendSms/v1", exchange -> {
            try (exchange) {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    reply(exchange, 405, "E000404", "Method not allowed.", List.of());
                    return;
                }
                if (!authorized(exchange.getRequestHeaders().getFirst("X-WSSE"), appKey, appSecret)) {
                    reply(exchange, 401, "E000101", "Authentication failed.", List.of());
                    return;
                }
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!sender.equals(form.get("from"))) {
                    reply(exchange, 400, "E000510", "The sender is not available.", List.of());
                    return;
                }
                // Any non-blank templateId is accepted and templateParas is never read, whereas
                // Huawei Cloud SMS sends only templates registered for the sender channel and
                // fills their variables from templateParas.
                if (isBlank(form.get("to")) || isBlank(form.get("templateId"))) {
                    reply(exchange, 400, "E000001", "Parameter missing.", List.of());
                    return;
                }
                List<String> results = new ArrayList<>();
                String createTime = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "Z";
                // Every comma-separated receiver gets status 000000 whatever its format, while the
                // real service reports a status per receiver and can reject single numbers.
                for (String to : form.get("to").split(",")) {
                    Map<String, String> message = new HashMap<>(form);
                    message.put("to", to);
                    message.put("smsMsgId", UUID.randomUUID().toString());
                    // Accepted messages are only kept in SENT; nothing is delivered and no report
                    // is posted to a statusCallback address, unlike the real service.
                    SENT.add(message);
                    results.add(String.format("{\"originTo\":\"%s\",\"createTime\":\"%s\",\"from\":\"%s\",\"smsMsgId\":\"%s\",\"status\":\"000000\"}",
                            to, createTime, sender, message.get("smsMsgId")));
                }
                reply(exchange, 200, "000000", "Success", results);
            }
        });
        server.start();
        System.out.println("Huawei Cloud SMS stand-in on port " + port);
    }

    private static boolean authorized(String wsse, String appKey, String appSecret) {
        if (wsse == null) {
            return false;
        }
        Map<String, String> token = new HashMap<>();
        Matcher m = TOKEN.matcher(wsse);
        while (m.find()) {
            token.put(m.group(1), m.group(2));
        }
        if (!appKey.equals(token.get("Username")) || token.get("Nonce") == null || token.get("Created") == null) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((token.get("Nonce") + token.get("Created") + appSecret).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest).equals(token.get("PasswordDigest"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static void reply(HttpExchange exchange, int status, String code, String description, List<String> results) throws IOException {
        byte[] body = String.format("{\"code\":\"%s\",\"description\":\"%s\",\"result\":[%s]}", code, description, String.join(",", results))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
