package com.garneno.wotu.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/**
 * Stands in for the i9 (Yunzhijia) message API that 014's WtBpmMsgService posts todo reminders
 * to: POST /api/i9/sendmsg with {staffIds, msg, msgType, from} stores the message (a message needs
 * staffIds and msg); GET /api/i9/messages lists the stored messages, oldest first. Port: first
 * argument (default 16103).
 */
public class I9MessageStandIn {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 16103;
        ObjectMapper json = new ObjectMapper();
        ArrayNode messages = json.createArrayNode();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/i9/sendmsg", ex -> {
            JsonNode msg = json.readTree(ex.getRequestBody());
            if (!msg.path("staffIds").isArray() || msg.path("staffIds").size() == 0 || !msg.hasNonNull("msg")) {
                HolidayApiStandIn.reply(ex, 400, "{\"success\":false,\"error\":\"staffIds and msg are required\"}");
                return;
            }
            synchronized (messages) {
                messages.add(msg);
            }
            HolidayApiStandIn.reply(ex, 200, "{\"success\":true}");
        });
        server.createContext("/api/i9/messages", ex -> {
            synchronized (messages) {
                HolidayApiStandIn.reply(ex, 200, json.writeValueAsString(messages));
            }
        });
        server.start();
        System.out.println("i9 message stand-in on " + port);
    }
}
