package com.garneno.wotu;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.client.RestTemplate;

/**
 * What a local stand-in (stubs/) has received: its GET /__requests record, oldest first.
 */
public final class StubRecords {

    private StubRecords() {
    }

    /** The requests the stand-in on the port received on the path, each with method, path, query, headers, body. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> received(int port, String path) {
        Map<String, Object>[] all = new RestTemplate().getForObject("http://127.0.0.1:" + port + "/__requests", Map[].class);
        return Arrays.stream(all).filter(r -> r.get("path").equals(path)).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    public static String header(Map<String, Object> record, String name) {
        return ((Map<String, String>) record.get("headers")).get(name.toLowerCase());
    }
}
