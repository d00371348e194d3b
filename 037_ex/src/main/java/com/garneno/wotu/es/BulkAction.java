package com.garneno.wotu.es;

import com.garneno.wotu.JsonWapper;

import io.searchbox.client.JestClient;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;

/**
 * Sends documents to /_bulk: each JsonWapper is one line of the body (an action line, then its
 * source), with refresh as given.
 */
public class BulkAction {

    private final Logger log;

    private List<JsonWapper> documents;

    private String refresh;

    public BulkAction(Logger log) {
        this.log = log;
    }

    public void setDocuments(List<JsonWapper> documents) {
        this.documents = documents;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public RestFulResult bulk(JestClient jestClient) throws IOException {
        StringBuilder body = new StringBuilder();
        for (JsonWapper document : documents) {
            body.append(document.toString(false)).append('\n');
        }
        String path = refresh == null ? "/_bulk" : "/_bulk?refresh=" + refresh;
        log.debug("bulk {} lines to {}", documents.size(), path);
        return jestClient.execute(new RestFulAction.Builder(body.toString()).setUrl(path).setPostMethod().build());
    }
}
