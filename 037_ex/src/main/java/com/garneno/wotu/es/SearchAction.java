/*
 * Callers set the public index, type, from, size, query and sort fields, may add defaults with
 * merge(), then call search or updateByQuery; both post through execute to a path built from index
 * and type. build() runs at send time, so field changes made before search are included.
 */
package com.garneno.wotu.es;

import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;

import io.searchbox.client.JestClient;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * A search on one index (and type, when set): from, size, query and sort, merged over the defaults
 * given through merge().
 */
public class SearchAction {

    private final Logger log;

    public String index;

    public String type;

    public long size = 10;

    public long from = 0;

    public final QueryBuilder query = new QueryBuilder();

    public final SortBuilder sort = new SortBuilder();

    private JsonWapper jsonWapperDefault = new JsonWapper();

    public SearchAction(Logger log) {
        this.log = log;
    }

    public JsonWapper build() {
        JsonWapper jw = new JsonWapper();
        jw.set("from", from);
        jw.set("size", size);
        // query and sort go in only when they hold something, so a bare search relies on the
        // defaults or the server's match-all.
        if (!query.build().isEmpty()) {
            jw.set("query", query.build());
        }
        if (!sort.isEmpty()) {
            jw.set("sort", sort.build());
        }
        return YvanUtil.merge(jsonWapperDefault.toString(), jw.toString());
    }

    public void merge(JsonWapper jw) {
        // Each call folds jw into the stored defaults, so defaults build up across calls and
        // nothing here clears them.
        jsonWapperDefault = YvanUtil.merge(jsonWapperDefault.toString(), jw.toString());
    }

    public RestFulResult search(JestClient jestClient) throws IOException {
        EsStat.incExecuteCount();
        // Only searches are counted in EsStat; ignore_unavailable lets a missing index give no
        // hits instead of an error.
        return execute(jestClient, "_search?ignore_unavailable=true", build());
    }

    public RestFulResult updateByQuery(JestClient jestClient, JsonWapper jw) throws IOException {
        // jw is sent as given, without from, size or the defaults, and refresh=true makes the
        // changes visible to the next search.
        return execute(jestClient, "_update_by_query?refresh=true", jw);
    }

    private RestFulResult execute(JestClient jestClient, String endpoint, JsonWapper body) throws IOException {
        // With index "orders" and a blank type, a search posts to
        // /orders/_search?ignore_unavailable=true; with type "doc" the type sits between index and
        // endpoint.
        String path = "/" + index + (StringUtils.isNotBlank(type) ? "/" + type : "") + "/" + endpoint;
        RestFulAction sq = new RestFulAction.Builder(body).setUrl(path).setPostMethod().build();
        log.debug("{}", sq);
        return jestClient.execute(sq);
    }
}
