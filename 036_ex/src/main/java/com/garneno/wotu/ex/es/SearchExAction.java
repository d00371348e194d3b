/*
 * Builds an Elasticsearch request body from its query, aggregation, sort, collapse and
 * parent/child builders, sends it, and pages the aggregation buckets of the response. Each search
 * overload follows the same steps: append search_type to the URL, wrap the body in a POST
 * RestFulAction, optionally log it, count it in EsStat, reject it above a size limit, then send it
 * through the EsTransportClient when that is enabled, or else through the given JestClient. After
 * a search, bucket paging follows the agg builder of this instance, even when the caller supplied
 * the body.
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
     * Limit on the length of the request's string form: 512 * 1024 = 524288 characters. Longer
     * requests throw before anything is sent.
     */
    private static final Integer MAX_SEARCH_LENGTH = 512*1024;

    private final Logger log;

    public String index;

    /**
     * 默认10
     */
    public long size = 10;

    /**
     * 默认0
     */
    public long from = 0;

    public Object source = null;

    public final QueryExBuilder query = new QueryExBuilder();

    public final AggExBuilder aggEx = new AggExBuilder();

    public final AggBuilder agg = new AggBuilder();

    public final SortBuilder sort = new SortBuilder();

    public final CollapseBuilder collapse = new CollapseBuilder();
    
    /**
     * One client per action; each search calls isEnable() on it to choose between the transport
     * path and Jest.
     */
    private final EsTransportClient esTransportClient = new EsTransportClient();

    public String searchType;

    private String parentType;
    private QueryBuilder hasParent;

    private String childType;
    private QueryBuilder hasChild;

    /**
     * Defaults built up by merge(); build() combines them with each freshly built body.
     */
    private JsonWapper jsonWapperDefault = new JsonWapper();

    public SearchExAction(Logger log) {
        this.log = log;
    }

    public SearchExAction hasChild(String type, QueryBuilder qb) {
        childType = type;
        hasChild = qb;
        return this;
    }

    public SearchExAction hasParent(String type, QueryBuilder qb) {
        parentType = type;
        hasParent = qb;
        return this;
    }

    /**
     * Static, so it is shared by every instance; when true, each request's string form is logged
     * at info level.
     */
    private static boolean printLog = false;

    public static synchronized void updatePrintLog(boolean flag) {
        SearchExAction.printLog = flag;
    }

    /**
     * Sends a caller-built body to a caller-given URL; the transport path receives the same URL,
     * with search_type appended, and the body's toString(false) form.
     */
    public RestFulResult search(JestClient jestClient, String url, JsonWapper jw) throws IOException {

        url = concatSearchType(url);

        RestFulAction sq = new RestFulAction.Builder(jw).setUrl(url).setPostMethod().build();

        if (printLog) log.info(sq.toString());

        EsStat.incExecuteCount();
        // The execute count is already incremented here, so rejected oversized requests are still
        // counted.
        if(sq.toString().length() > MAX_SEARCH_LENGTH){
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult = null;
        if(esTransportClient.isEnable()){
           restFulResult = esTransportClient.search(url,jw.toString(false));
        }else{
            restFulResult = jestClient.execute(sq);
        }
        aggPaginationsHandle(restFulResult);
        return restFulResult;
    }

    /**
     * Targets the index field's _search endpoint; the transport path is given the index name
     * instead of the URL, so the appended search_type goes only into the Jest request.
     */
    public RestFulResult search(JestClient jestClient, JsonWapper jw) throws IOException {

        String url = "/" + index + "/_search?ignore_unavailable=true";

        url = concatSearchType(url);

        RestFulAction sq = new RestFulAction.Builder(jw).setUrl(url).setPostMethod().build();

        if (printLog) log.info(sq.toString());

        EsStat.incExecuteCount();
        if(sq.toString().length() > MAX_SEARCH_LENGTH){
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult = null;
        if(esTransportClient.isEnable()){
            restFulResult = esTransportClient.search(index,null,jw.toString(false));
        }else{
            restFulResult = jestClient.execute(sq);
        }
        aggPaginationsHandle(restFulResult);

        return restFulResult;
    }

    /**
     * Same as the URL overload, but the body is a raw string that is passed unchanged to either
     * client.
     */
    public RestFulResult search(JestClient jestClient, String url, String body) throws IOException {
        url = concatSearchType(url);
        RestFulAction sq = new RestFulAction.Builder(body).setUrl(url).setPostMethod().build();

        if (printLog) log.info(sq.toString());

        EsStat.incExecuteCount();
        if(sq.toString().length() > MAX_SEARCH_LENGTH){
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult = null;
        if(esTransportClient.isEnable()){
            restFulResult = esTransportClient.search(url,body);
        }else{
            restFulResult = jestClient.execute(sq);
        }
        aggPaginationsHandle(restFulResult);
        return restFulResult;
    }

    public RestFulResult search(JestClient jestClient) throws IOException {

        // The body comes from this action's own builders and merged defaults.
        JsonWapper jw = build();

        String url = "/" + index + "/_search?ignore_unavailable=true";

        url = concatSearchType(url);

        RestFulAction sq = new RestFulAction.Builder(jw).setUrl(url).setPostMethod().build();

        if (printLog) log.info(sq.toString());

        EsStat.incExecuteCount();
        if(sq.toString().length() > MAX_SEARCH_LENGTH){
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult = null;
        if(esTransportClient.isEnable()){
            restFulResult = esTransportClient.search(index,null,jw.toString(false));
        }else{
            restFulResult = jestClient.execute(sq);
        }
        aggPaginationsHandle(restFulResult);
        return restFulResult;
    }

    /**
     * 对查询语句进行分词和处理
     */
    public RestFulResult analyzeField(JestClient jestClient,  JsonWapper jw) throws IOException {

        // Unlike the search overloads, no bucket paging is applied to the result.
        String url = "/" + index+"/_analyze";

        url = concatSearchType(url);

        RestFulAction sq = new RestFulAction.Builder(jw).setUrl(url).setPostMethod().build();

        if (printLog) log.info(sq.toString());

        EsStat.incExecuteCount();
        if(sq.toString().length() > MAX_SEARCH_LENGTH){
            throw new RuntimeException("es search body is too larger!!!");
        }
        RestFulResult restFulResult = null;
        if(esTransportClient.isEnable()){
            restFulResult = esTransportClient.search(url,jw.toString(false));
        }else{
            restFulResult = jestClient.execute(sq);
        }
        return restFulResult;
    }

    /**
     * 获取数量
     */
    public RestFulResult count(JestClient jestClient, JsonWapper jw) throws IOException {

        // Unlike search, this neither counts the request in EsStat nor checks its size, and it
        // always goes through Jest; a null jw posts with no body.
        String url = "/" + index + "/_count";

        url = concatSearchType(url);

        RestFulAction sq = null;

        if(Objects.nonNull(jw)) {
            sq = new RestFulAction.Builder(jw).setUrl(url).setPostMethod().build();
        }else {
            sq = new RestFulAction.Builder().setUrl(url).setPostMethod().build();
        }

        if (printLog) log.info(sq.toString());
        
        RestFulResult restFulResult = jestClient.execute(sq);
        return restFulResult;
    }

    /**
     * 影响范围大  使用注意
     */
    public RestFulResult updateByQuery(JestClient jestClient,JsonWapper json) throws IOException{
        // The URL skips concatSearchType, and the request always goes through Jest; it is
        // size-checked but not counted in EsStat.
        RestFulAction sq = new RestFulAction.Builder(json).setUrl("/" + index + "/_update_by_query").setPostMethod().build();

        if (printLog) log.info(sq.toString());

        if(sq.toString().length() > MAX_SEARCH_LENGTH){
            throw new RuntimeException("es search body is too larger!!!");
        }

        RestFulResult restFulResult = jestClient.execute(sq);

        return restFulResult;
    }

    public JsonWapper build() {

        JsonWapper jw = new JsonWapper();

        // from and size are written on every build, even when the defaults are empty.
        jw.set("from", from);
        jw.set("size", size);


        if (source != null) jw.set("_source", source);


        if (!query.isEmpty()) {
            jw.set("query", query.build());
        }

        if (!agg.isEmpty()) {
            jw.set("aggs", agg.build());
        }
        // When both agg and aggEx hold aggregations, this second set replaces the "aggs" written
        // just above.
        if(!aggEx.isEmpty()){
            jw.set("aggs", aggEx.build());
        }
        if(!collapse.isEmpty()){
            jw.set("collapse",collapse.build());
        }


        if (!sort.isEmpty()) {
            jw.set("sort", sort.build());
        }

        // has_child and has_parent are written inside the query of the request body.
        if(hasChild != null){
            jw.set("query", "has_child",  "type",childType);
            jw.set("query", "has_child",  "query",hasChild.build());
        }

        if(hasParent != null){
            jw.set("query", "has_parent","parent_type",parentType);
            jw.set("query", "has_parent",  "query",hasParent.build());
        }

        // The result is a new wrapper combining the merged defaults with this body; the builders
        // themselves are not changed.
        return YvanUtil.merge(jsonWapperDefault.toString(), jw.toString());
    }
    
    public void merge(JsonWapper jw) {
        // Each call folds jw into the defaults that are already there, so repeated calls
        // accumulate.
        jsonWapperDefault = YvanUtil.merge(jsonWapperDefault.toString(), jw.toString());
    }
    
    /**
     * Example: "/idx/_search?ignore_unavailable=true" with searchType "dfs_query_then_fetch"
     * becomes "...&search_type=dfs_query_then_fetch", and "/idx/_count" becomes
     * "/idx/_count?search_type=dfs_query_then_fetch". A blank URL or a blank searchType returns
     * the URL unchanged.
     */
    private String concatSearchType(String url) {
        if (StringUtils.isNotBlank(url)&& StringUtils.isNotBlank(searchType)){
            if(url.contains("?")){
             url = url.concat("&search_type=").concat(searchType);
          }else{
             url = url.concat("?search_type=").concat(searchType);
          }
       } 
        return url;
    }
    
    /**
     * Extends the path with this aggregation's name, giving for example ["aggregations", "a"] and
     * then ["aggregations", "a", "b"] for its sub-bucket. The nested chain is handled before this
     * level, and only aggregations that have a page helper are trimmed.
     */
    private void aggPaginations(RestFulResult result,AggBuilder.Agg agg,String[] args) {
    	String[] newArgs = new String[args.length + 1];;
        for (int i = 0; i < args.length; i++) {
            newArgs[i] = args[i].toString();
        }
        newArgs[args.length] = agg.getAggName();
        if(agg.getSubBucket() != null) {
        	aggPaginations(result, agg.getSubBucket(), newArgs);
        }
        if(agg.getPageHelper() != null) {
        	//有分页才进行处理
        	JsonWapper jw = result.getJsonWapper().asDic(newArgs);
        	// The buckets are copied into a new list, so the subList written back below is a view
        	// of this copy.
        	List bucketsList = Lists.newArrayList(jw.asList("buckets"));
        	// Trims only when there are more buckets than the page size. Example: page size 10,
        	// page 3, 25 buckets gives indexes 20 to 25. A start index past the bucket count, as
        	// page 4 here (start 30), or a negative start from a current page below 1, gives an
        	// empty page.
        	if(bucketsList.size() > agg.getPageHelper().getPagination().getPageSize()) {
        		int startIndex = agg.getPageHelper().getPagination().getPageSize() * (agg.getPageHelper().getPagination().getCurrentPage() - 1);
        		if (startIndex < 0 || startIndex > bucketsList.size()) {
        			startIndex = bucketsList.size();
        		}
        		// The end index is capped at the list size: start 20, page size 10 and 25 buckets
        		// give 25.
        		int endIndex = ((startIndex + agg.getPageHelper().getPagination().getPageSize()) < bucketsList.size()) ? (startIndex + agg.getPageHelper().getPagination().getPageSize()) : bucketsList.size();
        		jw.set("buckets", bucketsList.subList(startIndex, endIndex));
        	}
        	
        }
    }
    
    /**
     * Walks only the aggregations of the agg builder, not those of aggEx, starting each path at
     * the response's "aggregations" key.
     */
    private void aggPaginationsHandle(RestFulResult result) {
    	for(AggBuilder.Agg a : agg.getAggList()) {
    		aggPaginations(result, a, Arrays.array("aggregations"));
    	}
    }
}
