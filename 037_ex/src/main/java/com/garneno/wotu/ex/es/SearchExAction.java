/*
 * Assembles an Elasticsearch request body from the public builder fields, sends it over the
 * transport client when that client reports itself enabled or otherwise through Jest, and returns
 * the raw result. A caller fills index, type, paging and the builders, then calls
 * search(jestClient), which runs build() to turn them into JSON and appends any search_type to the
 * URL. Defaults gathered by merge() are folded into every built body. After each search call,
 * aggregations that carry a page helper have their buckets cut down to the requested page in place
 * in the result.
 */
package com.garneno.wotu.ex.es;

import com.google.common.collect.Lists;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.es.AggBuilder;
import com.garneno.wotu.es.EsStat;
import com.garneno.wotu.es.QueryBuilder;
import com.garneno.wotu.es.RestFulAction;
import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.es.SortBuilder;
import com.garneno.wotu.es.client.EsTransportClient;
import com.garneno.wotu.ex.es.builder.AggExBuilder;
import com.garneno.wotu.ex.es.builder.CollapseBuilder;
import com.garneno.wotu.ex.es.builder.QueryExBuilder;

import io.searchbox.client.JestClient;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.assertj.core.util.Arrays;
import org.slf4j.Logger;

public class SearchExAction {

    /**
     * Upper bound on the character length of the request's string form; search, analyze and
     * update-by-query check it before sending, so a longer request throws RuntimeException and is
     * never executed.
     */
    private static final Integer MAX_SEARCH_LENGTH = 524288;

    private final Logger log;

    public String index; //索引名

    public String type;  //索引类型

    /**
     * Written as the body's size and from on every build(); the defaults ask for the first ten
     * hits.
     */
    public long size = 10;  //每页多少条

    public long from = 0;  //跳过多少条

    /**
     * Sent as _source only when non-null.
     */
    public Object source = null; //需要额外返回的字段

    public final QueryExBuilder query = new QueryExBuilder(); //查询条件

    public final AggExBuilder aggEx = new AggExBuilder(); //可自定义的统计条件

    public final AggBuilder agg = new AggBuilder(); //按官方单一统计条件

    public final SortBuilder sort = new SortBuilder(); //排序条件

    public final CollapseBuilder collapse = new CollapseBuilder(); //分组条件

    /**
     * Chooses the send route in each search and analyze method: when isEnable() is true the
     * request goes through this client and the JestClient argument is not used.
     */
    private final EsTransportClient esTransportClient = new EsTransportClient();

    /**
     * Appended to request URLs by concatSearchType when not blank; updateByQuery does not append
     * it.
     */
    public String searchType; //查询数据的方式 query_then_fetch query_and_fetch

    /**
     * Set in pairs by hasParent() and hasChild(); build() writes each pair only when its query
     * builder is non-null.
     */
    private String parentType;

    private QueryBuilder hasParent;

    private String childType;

    private QueryBuilder hasChild;

    /**
     * Starts empty and accumulates the JSON given to merge(); it is combined with the freshly
     * built body on each build().
     */
    private JsonWapper jsonWapperDefault = new JsonWapper();

    public SearchExAction(Logger log) {
        this.log = log;
    }


    /**
     * Fluent setter; a later call replaces the earlier child type and query rather than adding a
     * second has_child clause.
     */
    public SearchExAction hasChild(String childType, QueryBuilder qb) {
        this.childType = childType;
        this.hasChild = qb;
        return this;
    }


    public SearchExAction hasParent(String parentType, QueryBuilder qb) {
        this.parentType = parentType;
        this.hasParent = qb;
        return this;
    }

    /**
     * Static, so one flag governs request logging for every instance; when true each request's
     * string form is logged at info before sending.
     */
    private static boolean printLog = false;

    public synchronized static void updatePrintLog(boolean flag) {
        printLog = flag;
    }

    /**
     * Sends a caller-built body to an explicit path. The execute counter is bumped before the size
     * check, so a rejected oversized request is still counted.
     */
    public RestFulResult search(JestClient jestClient, String path, JsonWapper jw) throws IOException {
        path = concatSearchType(path);
        RestFulAction sq = new RestFulAction.Builder(jw).setUrl(path).setPostMethod().build();
        if (printLog) {
            log.info(sq.toString());
        }
        EsStat.incExecuteCount();
        if (sq.toString().length() > MAX_SEARCH_LENGTH) {
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult;
        if (esTransportClient.isEnable()) {
            restFulResult = esTransportClient.search(path, jw.toString(false));
        } else {
            restFulResult = jestClient.execute(sq);
        }
        aggPaginationsHandle(restFulResult);
        return restFulResult;
    }

    /**
     * Derives the URL from index and type, e.g. index "a" and type "b" give
     * /a/b/_search?ignore_unavailable=true; with a blank type the type segment is left out. The
     * transport branch gets index and type rather than the built path.
     */
    public RestFulResult search(JestClient jestClient, JsonWapper jw) throws IOException {
        String path = "/" + index + "/_search?ignore_unavailable=true";
        if (StringUtils.isNotBlank(type)) {
            path = "/" + index + "/" + type + "/_search?ignore_unavailable=true";
        }
        path = concatSearchType(path);
        RestFulAction sq = new RestFulAction.Builder(jw).setUrl(path).setPostMethod().build();
        if (printLog) {
            log.info(sq.toString());
        }
        EsStat.incExecuteCount();
        if (sq.toString().length() > MAX_SEARCH_LENGTH) {
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult;
        if (esTransportClient.isEnable()) {
            restFulResult = esTransportClient.search(index, type, jw.toString(false));
        } else {
            restFulResult = jestClient.execute(sq);
        }
        aggPaginationsHandle(restFulResult);
        return restFulResult;
    }

    /**
     * Raw string variant; the same body string is sent on either route.
     */
    public RestFulResult search(JestClient jestClient, String path, String body) throws IOException {
        path = concatSearchType(path);
        RestFulAction sq = new RestFulAction.Builder(body).setUrl(path).setPostMethod().build();
        if (printLog) {
            log.info(sq.toString());
        }
        EsStat.incExecuteCount();
        if (sq.toString().length() > MAX_SEARCH_LENGTH) {
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult;
        if (esTransportClient.isEnable()) {
            restFulResult = esTransportClient.search(path, body);
        } else {
            restFulResult = jestClient.execute(sq);
        }
        aggPaginationsHandle(restFulResult);
        return restFulResult;
    }

    /**
     * Main entry: builds the body from this action's fields, then follows the same route as the
     * index/type overload.
     */
    public RestFulResult search(JestClient jestClient) throws IOException {
        JsonWapper jw = build();
        String path = "/" + index + "/_search?ignore_unavailable=true";
        if (StringUtils.isNotBlank(type)) {
            path = "/" + index + "/" + type + "/_search?ignore_unavailable=true";
        }
        path = concatSearchType(path);
        RestFulAction sq = new RestFulAction.Builder(jw).setUrl(path).setPostMethod().build();
        if (printLog) {
            log.info(sq.toString());
        }
        EsStat.incExecuteCount();
        if (sq.toString().length() > MAX_SEARCH_LENGTH) {
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult;
        if (esTransportClient.isEnable()) {
            restFulResult = esTransportClient.search(index, type, jw.toString(false));
        } else {
            restFulResult = jestClient.execute(sq);
        }
        aggPaginationsHandle(restFulResult);
        return restFulResult;
    }

    /**
     * Posts to the index's _analyze endpoint with the same size check and routing as search, but
     * skips aggregation paging.
     */
    public RestFulResult analyzeField(JestClient jestClient, JsonWapper jw) throws IOException {
        String path = "/" + index + "/_analyze";
        path = concatSearchType(path);
        RestFulAction sq = new RestFulAction.Builder(jw).setUrl(path).setPostMethod().build();
        if (printLog) {
            log.info(sq.toString());
        }
        EsStat.incExecuteCount();
        if (sq.toString().length() > MAX_SEARCH_LENGTH) {
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult;
        if (esTransportClient.isEnable()) {
            restFulResult = esTransportClient.search(path, jw.toString(false));
        } else {
            restFulResult = jestClient.execute(sq);
        }
        return restFulResult;
    }

    /**
     * Count requests always go through Jest and skip the size limit and the execute counter; a
     * null body sends a POST with no JSON.
     */
    public RestFulResult count(JestClient jestClient, JsonWapper jw) throws IOException {
        String path = "/" + index + "/_count";
        if (StringUtils.isNotBlank(type)) {
            path = "/" + index + "/" + type + "/_count";
        }
        path = concatSearchType(path);
        RestFulAction sq = null;
        if (Objects.nonNull(jw)) {
            sq = new RestFulAction.Builder(jw).setUrl(path).setPostMethod().build();
        } else {
            sq = new RestFulAction.Builder().setUrl(path).setPostMethod().build();
        }
        if (printLog) {
            log.info(sq.toString());
        }
        RestFulResult restFulResult = jestClient.execute(sq);
        return restFulResult;
    }

    /**
     * Uses Jest only, with no search_type and no execute count, but enforces the size limit.
     */
    public RestFulResult updateByQuery(JestClient jestClient, JsonWapper json) throws IOException {
        String path = "/" + index + "/_update_by_query";
        if (StringUtils.isNotBlank(type)) {
            path = "/" + index + "/" + type + "/_update_by_query";
        }
        RestFulAction sq = new RestFulAction.Builder(json).setUrl(path).setPostMethod().build();
        if (printLog) {
            log.info(sq.toString());
        }
        if (sq.toString().length() > MAX_SEARCH_LENGTH) {
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult = jestClient.execute(sq);
        return restFulResult;
    }

    /**
     * Writes from and size always, then each non-empty part. agg and aggEx share the aggs key,
     * with aggEx written after agg.
     */
    public JsonWapper build() {
        JsonWapper jw = new JsonWapper();
        jw.set("from", from);
        jw.set("size", size);
        if (source != null) {
            jw.set("_source", source);
        }
        if (!query.isEmpty()) {
            jw.set("query", query.build());
        }
        if (!agg.isEmpty()) {
            jw.set("aggs", agg.build());
        }
        if (!aggEx.isEmpty()) {
            jw.set("aggs", aggEx.build());
        }
        if (!collapse.isEmpty()) {
            jw.set("collapse", collapse.build());
        }
        if (!sort.isEmpty()) {
            jw.set("sort", sort.build());
        }
        // has_child and has_parent are written only when a query was given, inside the query of
        // the body.
        if (hasChild != null) {
            // Nested into the query object at has_child whenever hasChild is set; has_parent is
            // handled the same way below, so both can sit in one query object.
            jw.set("query", "has_child", "type", childType);
            jw.set("query", "has_child", "query", hasChild.build());
        }
        if (hasParent != null) {
            jw.set("query", "has_parent", "parent_type", parentType);
            jw.set("query", "has_parent", "query", hasParent.build());
        }
        // The built body is combined with the accumulated defaults through YvanUtil.merge, which
        // receives the defaults first and the built body second.
        return YvanUtil.merge(jsonWapperDefault.toString(), jw.toString());
    }

    /**
     * Folds jw into the defaults used by every later build(); repeated calls keep combining, each
     * time passing the current defaults first.
     */
    public void merge(JsonWapper jw) {
        jsonWapperDefault = YvanUtil.merge(jsonWapperDefault.toString(), jw.toString());
    }


    /**
     * Adds search_type with & when the path already has a query string, else with ?: "/a/_analyze"
     * and query_then_fetch give "/a/_analyze?search_type=query_then_fetch". A blank path or
     * searchType returns the path unchanged.
     */
    private String concatSearchType(String path) {
        if (StringUtils.isNotBlank(path) && StringUtils.isNotBlank(searchType)) {
            if (path.contains("?")) {
                path = path.concat("&search_type=").concat(searchType);
            } else {
                path = path.concat("?search_type=").concat(searchType);
            }
        }
        return path;
    }


    // 聚合结果自己分页处理
    private void aggPaginations(RestFulResult result, AggBuilder.Agg agg, String[] args) {
        // "aggregations", d.name, d.zid, d.d1, d.zid, d2.name
        String[] newArgs = new String[args.length + 1];
        // Copies the parent key path and appends this aggregation's name, so an agg "d2" under "d"
        // is looked up at aggregations, d, d2.
        for (int i = 0; i < args.length; i++) {
            newArgs[i] = args[i].toString();
        }
        newArgs[args.length] = agg.getAggName();
        // Sub-aggregations are paged first, each with the key path extended by its own name.
        if (agg.getSubBucket() != null) {
            aggPaginations(result, agg.getSubBucket(), newArgs);
        }
        if (agg.getPageHelper() != null) {
            // Pages only when a page helper is set; the JSON at the key path is edited in place,
            // so the caller's result holds the cut-down bucket list.
            JsonWapper jw = result.getJsonWapper().asDic(newArgs);

            List bucketsList = Lists.newArrayList(jw.asList("buckets"));
            // Lists no longer than one page are left untouched.
            if (bucketsList.size() > agg.getPageHelper().getPagination().getPageSize()) {

                // Example: page size 10, current page 3 and 25 buckets give startIndex 20 and
                // endIndex min(30, 25) = 25, keeping buckets 20 to 24.
                int startIndex = agg.getPageHelper().getPagination().getPageSize() * (agg.getPageHelper().getPagination().getCurrentPage() - 1);
                int endIndex = startIndex + agg.getPageHelper().getPagination().getPageSize() < bucketsList.size() ? startIndex + agg.getPageHelper().getPagination().getPageSize() : bucketsList.size();

                jw.set("buckets", bucketsList.subList(startIndex, endIndex));
            }

        }
    }

    /**
     * Pages each top-level agg from the AggBuilder; aggregations added through aggEx are not
     * walked.
     */
    private void aggPaginationsHandle(RestFulResult result) {
        for (AggBuilder.Agg a : agg.getAggList()) {
            aggPaginations(result, a, Arrays.array("aggregations"));
        }
    }
}
