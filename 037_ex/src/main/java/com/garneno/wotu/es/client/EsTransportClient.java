package com.garneno.wotu.es.client;

import com.garneno.wotu.es.RestFulResult;

/**
 * The transport-protocol search path. No transport address is configured, so it stays disabled
 * and searches go through the Jest REST client.
 */
public class EsTransportClient {

    public boolean isEnable() {
        return false;
    }

    public RestFulResult search(String path, String body) {
        throw new IllegalStateException("es transport client is not enabled");
    }

    public RestFulResult search(String index, String type, String body) {
        throw new IllegalStateException("es transport client is not enabled");
    }
}
