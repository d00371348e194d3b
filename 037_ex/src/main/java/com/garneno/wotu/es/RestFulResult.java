package com.garneno.wotu.es;

import com.google.gson.Gson;
import com.garneno.wotu.JsonWapper;

import io.searchbox.client.JestResult;

/**
 * Result of a {@link RestFulAction}: the Jest result plus the response body as a JsonWapper. The
 * wrapper is made once, so changes made through it are seen by later readers.
 */
public class RestFulResult extends JestResult {

    private JsonWapper jsonWapper;

    public RestFulResult(Gson gson) {
        super(gson);
    }

    public synchronized JsonWapper getJsonWapper() {
        if (jsonWapper == null && jsonString != null) {
            jsonWapper = new JsonWapper(jsonString);
        }
        return jsonWapper;
    }
}
