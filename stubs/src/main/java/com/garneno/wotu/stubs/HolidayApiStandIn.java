package com.garneno.wotu.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the holiday API that 014's WtBpmMsgService asks before sending todo reminders:
 * GET /bpm/api/bpm/holiday/isWorkingDay/{yyyyMMdd} answers {"data":true|false}. Monday to Friday
 * are working days except the dates given as further arguments (yyyyMMdd). Port: first argument
 * (default 16101).
 */
public class HolidayApiStandIn {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 16101;
        Set<LocalDate> holidays = new HashSet<>();
        for (int i = 1; i < args.length; i++) {
            holidays.add(LocalDate.parse(args[i], DateTimeFormatter.BASIC_ISO_DATE));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bpm/api/bpm/holiday/isWorkingDay/", ex -> {
            String path = ex.getRequestURI().getPath();
            try {
                LocalDate day = LocalDate.parse(path.substring(path.lastIndexOf('/') + 1), DateTimeFormatter.BASIC_ISO_DATE);
                boolean working = day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY
                        && !holidays.contains(day);
                reply(ex, 200, "{\"code\":0,\"data\":" + working + "}");
            } catch (RuntimeException e) {
                reply(ex, 400, "{\"code\":1,\"msg\":\"bad date\"}");
            }
        });
        server.start();
        System.out.println("holiday api stand-in on " + port);
    }

    static void reply(HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
