/*
 * Creates and caches Elasticsearch RestHighLevelClient instances per cluster address, in separate
 * read and write maps, and runs searches through them. Once Spring has injected the properties and
 * the factory, afterPropertiesSet builds one read and one write client for the configured address
 * and seeds both maps with them. The address-based getters create and cache clients for any other
 * address on first use. requestHighLevelSearch lets a caller's ActionBuilder fill the request and
 * then searches through the read client for the given or default address. closeEsClient closes
 * every cached client at shutdown.
 */
package com.garneno.wotu.ex.es.manage;

import com.garneno.wotu.ex.es.config.EsHighLevelProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.TotalHits;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.ShardSearchFailure;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.InternalAggregations;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.internal.InternalSearchResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class EsHighLevelManager implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(EsHighLevelManager.class);

    @Autowired
    private EsHighLevelProperties esProperties;
    @Autowired
    private EsHighLevelClientFactory esHighLevelClientFactory;

    /**
     * Default clients for the configured address; the same instances are also stored in the maps
     * below under that address.
     */
    private RestHighLevelClient readHighLevelClient;
    private RestHighLevelClient writeHighLevelClient;

    /**
     * Cache of clients keyed by address; lookups that miss create the client through the factory
     * and keep it until closeEsClient runs.
     */
    private Map<String, RestHighLevelClient> readHighLevelJestClientMap = Collections.synchronizedMap(new HashMap<>());
    private Map<String, RestHighLevelClient> writeHighLevelJestClientMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Default page number and size that the two shorter requestHighLevelSearch overloads pass on.
     */
    public static final Integer PAGE_INDEX = 1;

    public static final Integer PAGE_SIZE = 1000;

    /**
     * Callback that fills a SearchRequest; returning false makes requestHighLevelSearch skip the
     * server and return an empty response.
     */
    public interface ActionBuilder {

        /**
         * 构建查询语句
         *
         * @param searchRequest - EsHighLevel 核心组合
         * @return boolean
         */
        boolean buildActionQuery(SearchRequest searchRequest);
    }

    /**
     * Uses the configured default address, because a null address is replaced inside the full
     * overload.
     */
    public SearchResponse requestHighLevelSearch(String index, ActionBuilder builder) {
        return requestHighLevelSearch(index, null, PAGE_INDEX, PAGE_SIZE, builder);
    }

    public SearchResponse requestHighLevelSearch(String index, String address, ActionBuilder builder) {
        return requestHighLevelSearch(index, address, PAGE_INDEX, PAGE_SIZE, builder);
    }

    public SearchResponse requestHighLevelSearch(String index, String address, Integer pageIndex, Integer pageSize, ActionBuilder builder){
        //request
        SearchRequest searchRequest = new SearchRequest(index);
        // The builder runs outside the try block, so an exception it throws reaches the caller
        // instead of being logged here.
        boolean buildResult = builder.buildActionQuery(searchRequest);
        SearchResponse response = null;
        try {
            if(!buildResult){
                //创造空返回
                SearchHits searchHits = new SearchHits(new SearchHit[0], new TotalHits(0L, TotalHits.Relation.EQUAL_TO),Float.NaN);
                InternalSearchResponse internalSearchResponse =
                        new InternalSearchResponse(searchHits, InternalAggregations.EMPTY,null,null,false,null,0);
                return new SearchResponse(internalSearchResponse, null, 0, 0, 0, 0L, ShardSearchFailure.EMPTY_ARRAY,
                        SearchResponse.Clusters.EMPTY, null);
            }
            SearchSourceBuilder source = searchRequest.source();
            if (Objects.nonNull(source)) {
                // Asks the server to count every matching document exactly rather than stopping at
                // its default limit; skipped when the builder set no source.
                source.trackTotalHits(true);
            }
            RestHighLevelClient readHighLevelClient = this.readHighLevelClient;
            // A null or blank address, for example "", falls back to the configured address, which
            // afterPropertiesSet has already put in the cache.
            if (StringUtils.isBlank(address)) {
                address = esProperties.getHighLevelAddress();
            }
            readHighLevelClient = getReadHighLevelClient(address);
            log.info("url {}", address + "/" + index + "/_search?ignore_unavailable=true");
            // Removes CRLF pairs so the whole query is logged on one line.
            log.info("query {}", StringUtils.replace(searchRequest.toString(), "\r\n", ""));
            response = readHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
        } catch (Exception e) {
            log.error("es查询数据异常!", e);
        }
        return response;
    }

    /**
     * Runs after field injection, so esProperties and the factory can be used here; two separate
     * clients are created for the same address.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        log.info("ElasticSearch inited EsProperties: {}", esProperties);
        readHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(esProperties.getHighLevelAddress());
        writeHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(esProperties.getHighLevelAddress());
        readHighLevelJestClientMap.put(esProperties.getHighLevelAddress(), readHighLevelClient);
        writeHighLevelJestClientMap.put(esProperties.getHighLevelAddress(), writeHighLevelClient);
    }

    /**
     * Double-checked lookup: a first unlocked get, then a second get while holding the map's own
     * monitor, which the synchronized wrapper also uses, so at most one client is created per
     * address.
     */
    public RestHighLevelClient getReadHighLevelClient(String address) {
        RestHighLevelClient readHighLevelClient = readHighLevelJestClientMap.get(address);
        if (Objects.isNull(readHighLevelClient)) {
            synchronized (readHighLevelJestClientMap) {
                readHighLevelClient = readHighLevelJestClientMap.get(address);
                if (Objects.isNull(readHighLevelClient)) {
                    readHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(address);
                    readHighLevelJestClientMap.put(address, readHighLevelClient);
                }
            }
        }
        return readHighLevelClient;
    }

    public RestHighLevelClient getWriteHighLevelClient(String address) {
        RestHighLevelClient writeHighLevelClient = writeHighLevelJestClientMap.get(address);
        if (Objects.isNull(writeHighLevelClient)) {
            synchronized (writeHighLevelJestClientMap) {
                writeHighLevelClient = writeHighLevelJestClientMap.get(address);
                if (Objects.isNull(writeHighLevelClient)) {
                    writeHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(address);
                    writeHighLevelJestClientMap.put(address, writeHighLevelClient);
                }
            }
        }
        return writeHighLevelClient;
    }

    /**
     * Reads the address from the properties on every call and throws when it is null or blank;
     * otherwise it returns the cached client or creates one.
     */
    public RestHighLevelClient getReadHighLevelClient() {
        String highLevelAddress = esProperties.getHighLevelAddress();
        if(StringUtils.isBlank(highLevelAddress)){
            throw new RuntimeException("highLevelAddress为空！");
        }
        RestHighLevelClient readHighLevelClient = readHighLevelJestClientMap.get(highLevelAddress);
        if (Objects.isNull(readHighLevelClient)) {
            synchronized (highLevelAddress) {
                readHighLevelClient = readHighLevelJestClientMap.get(highLevelAddress);
                if (Objects.isNull(readHighLevelClient)) {
                    readHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(highLevelAddress);
                    readHighLevelJestClientMap.put(highLevelAddress, readHighLevelClient);
                }
            }
        }
        return readHighLevelClient;
    }

    public RestHighLevelClient getWriteHighLevelClient() {
        String highLevelAddress = esProperties.getHighLevelAddress();
        if(StringUtils.isBlank(highLevelAddress)){
            throw new RuntimeException("highLevelAddress为空！");
        }
        RestHighLevelClient writeHighLevelClient = writeHighLevelJestClientMap.get(highLevelAddress);
        if (Objects.isNull(writeHighLevelClient)) {
            synchronized (highLevelAddress) {
                writeHighLevelClient = writeHighLevelJestClientMap.get(highLevelAddress);
                if (Objects.isNull(writeHighLevelClient)) {
                    writeHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(highLevelAddress);
                    writeHighLevelJestClientMap.put(highLevelAddress, writeHighLevelClient);
                }
            }
        }
        return writeHighLevelClient;
    }

    /**
     * Runs before the bean is destroyed; closes every client in both maps, so the default address
     * has two clients closed, one per map.
     */
    @PreDestroy
    public void closeEsClient() {
        if (ObjectUtils.isNotEmpty(readHighLevelJestClientMap)) {
            readHighLevelJestClientMap.forEach((address, client) -> {
                try {
                    log.info("close readHighLevelJestClient address:{}", address);
                    if (Objects.nonNull(client)) {
                        client.close();
                    }
                } catch (Exception e) {
                    log.error("close readHighLevelJestClient error! address:{}, errMsg : {}", address, e.getMessage());
                }
            });
        }

        if (ObjectUtils.isNotEmpty(writeHighLevelJestClientMap)) {
            writeHighLevelJestClientMap.forEach((address, client) -> {
                try {
                    log.info("close writeHighLevelJestClient address:{}", address);
                    if (Objects.nonNull(client)) {
                        client.close();
                    }
                } catch (Exception e) {
                    log.error("close writeHighLevelJestClient error! address:{}, errMsg : {}", address, e.getMessage());
                }
            });
        }
    }


}
