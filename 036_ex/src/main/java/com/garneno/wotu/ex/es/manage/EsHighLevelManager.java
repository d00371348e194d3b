/*
 * Holds RestHighLevelClient instances, one per address, in separate read and write caches, and
 * runs searches for the search services. afterPropertiesSet seeds both caches with clients for the
 * configured high-level address. Lookups for other addresses create a client on first use and
 * cache it. A search builds a SearchRequest for the index, lets the caller's ActionBuilder fill
 * it, forces exact hit totals and sends it with the read client for the chosen address. On
 * shutdown every cached client is closed.
 */
package com.garneno.wotu.ex.es.manage;

import com.garneno.wotu.ex.es.config.EsProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>Title: EsHighLevelManager</p>
 * <p>Description: EsHighLevelManager</p>
 *
 */
public class EsHighLevelManager implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(EsHighLevelManager.class);

    @Autowired
    private EsProperties esProperties;

    @Autowired
    private EsHighLevelClientFactory esHighLevelClientFactory;

    /**
     * Created in afterPropertiesSet for the configured address and also stored in the matching
     * map.
     */
    private RestHighLevelClient readHighLevelClient;

    private RestHighLevelClient writeHighLevelClient;

    /**
     * Keyed by address; the synchronized wrappers make each single get and put thread safe, and
     * closeEsClient closes every value.
     */
    private Map<String, RestHighLevelClient> readHighLevelClientMap = Collections.synchronizedMap(new HashMap<>());

    private Map<String, RestHighLevelClient> writeHighLevelClientMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Defaults that the short overloads pass to the full search method.
     */
    public static final Integer PAGE_INDEX = 1;

    public static final Integer PAGE_SIZE = 1000;

    /**
     * Uses the configured address, because the full overload replaces a null address with it.
     */
    public SearchResponse requestHighLevelSearch(String index, ActionBuilder builder) {
        return this.requestHighLevelSearch(index, null, PAGE_INDEX, PAGE_SIZE, builder);
    }

    public SearchResponse requestHighLevelSearch(String index, String address, ActionBuilder builder) {
        return this.requestHighLevelSearch(index, address, PAGE_INDEX, PAGE_SIZE, builder);
    }

    /**
     * The builder runs before the try, so an exception from it reaches the caller. Any failure
     * while sending is logged and null is returned instead.
     */
    public SearchResponse requestHighLevelSearch(String index, String address, Integer pageIndex, Integer pageSize, ActionBuilder builder) {
        SearchRequest searchRequest = new SearchRequest(index);
        builder.buildActionQuery(searchRequest);
        SearchResponse response = null;
        try {
            SearchSourceBuilder source = searchRequest.source();
            // trackTotalHits applies only when the builder set a source; with it the reported
            // total is exact rather than capped by the server default, and the page helpers copy
            // that total into totalCount.
            if (Objects.nonNull(source)) {
                source.trackTotalHits(true);
            }

            RestHighLevelClient readHighLevelClient = this.readHighLevelClient;
            // Null, empty or whitespace-only all select the configured address.
            if (StringUtils.isBlank(address)) {
                address = esProperties.getHighLevelAddress();
            }
            // Taken from the read cache; a client is created for a new address on first use.
            readHighLevelClient = this.getReadHighLevelClient(address);
            log.info("url {}", address + "/" + index + "/_search" );
            response = readHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
        } catch (Exception e) {
            log.error("es查询数据异常!", e);
        }
        return response;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        log.info("ElasticSearch inited EsProperties: {}", esProperties);
        this.readHighLevelClient = this.esHighLevelClientFactory.createRestHighLevelClient(esProperties.getHighLevelAddress());
        this.writeHighLevelClient = this.esHighLevelClientFactory.createRestHighLevelClient(esProperties.getHighLevelAddress());
        this.readHighLevelClientMap.put(esProperties.getHighLevelAddress(), readHighLevelClient);
        this.writeHighLevelClientMap.put(esProperties.getHighLevelAddress(), writeHighLevelClient);
    }

    /**
     * Returns the cached read client for address, creating and caching one on first use. address
     * must not be null.
     */
    public RestHighLevelClient getReadHighLevelClient(String address) {
        // The unlocked get lets a cached address return without taking the lock; the map lock is
        // taken only when the address is missing.
        RestHighLevelClient readHighLevelClient = this.readHighLevelClientMap.get(address);
        if (Objects.isNull(readHighLevelClient)) {
            //加锁确保不会重复new
            synchronized (this.readHighLevelClientMap) {
                //双层判空
                readHighLevelClient = this.readHighLevelClientMap.get(address);
                if (Objects.isNull(readHighLevelClient) ) {
                    readHighLevelClient = this.esHighLevelClientFactory.createRestHighLevelClient(address);
                    this.readHighLevelClientMap.put(address, readHighLevelClient);
                }
            }
        }

        return readHighLevelClient;
    }

    /**
     * Same lazy caching as the read getter but in its own map, so for a new address the read and
     * write getters create two distinct clients.
     */
    public RestHighLevelClient getWriteHighLevelClient(String address) {
        RestHighLevelClient writeHighLevelClient = this.writeHighLevelClientMap.get(address);
        if (Objects.isNull(writeHighLevelClient)) {
            //加锁确保不会重复new
            synchronized (this.writeHighLevelClientMap) {
                //双层判空
                writeHighLevelClient = this.writeHighLevelClientMap.get(address);
                if (Objects.isNull(writeHighLevelClient)) {
                    writeHighLevelClient = this.esHighLevelClientFactory.createRestHighLevelClient(address);
                    this.writeHighLevelClientMap.put(address, writeHighLevelClient);
                }
            }
        }

        return writeHighLevelClient;
    }

    /**
     * Form for the configured address; a blank configured address throws RuntimeException instead
     * of creating a client.
     */
    public RestHighLevelClient getReadHighLevelClient() {
        String highLevelAddress = esProperties.getHighLevelAddress();
        if (StringUtils.isBlank(highLevelAddress)) {
            throw new RuntimeException("highLevelAddress为空！");
        }
        RestHighLevelClient readHighLevelClient = this.readHighLevelClientMap.get(highLevelAddress);
        if (Objects.isNull(readHighLevelClient)) {
            //加锁确保不会重复new
            synchronized (highLevelAddress) {
                //双层判空
                readHighLevelClient = this.readHighLevelClientMap.get(highLevelAddress);
                if (Objects.isNull(readHighLevelClient) ) {
                    readHighLevelClient = this.esHighLevelClientFactory.createRestHighLevelClient(highLevelAddress);
                    this.readHighLevelClientMap.put(highLevelAddress, readHighLevelClient);
                }
            }
        }

        return readHighLevelClient;
    }

    /**
     * Write counterpart of the above, with the same blank-address check.
     */
    public RestHighLevelClient getWriteHighLevelClient() {
        String highLevelAddress = esProperties.getHighLevelAddress();
        if (StringUtils.isBlank(highLevelAddress)) {
            throw new RuntimeException("highLevelAddress为空！");
        }
        RestHighLevelClient writeHighLevelClient = this.writeHighLevelClientMap.get(highLevelAddress);
        if (Objects.isNull(writeHighLevelClient)) {
            //加锁确保不会重复new
            synchronized (highLevelAddress) {
                //双层判空
                writeHighLevelClient = this.writeHighLevelClientMap.get(highLevelAddress);
                if (Objects.isNull(writeHighLevelClient)) {
                    writeHighLevelClient = this.esHighLevelClientFactory.createRestHighLevelClient(highLevelAddress);
                    this.writeHighLevelClientMap.put(highLevelAddress, writeHighLevelClient);
                }
            }
        }

        return writeHighLevelClient;
    }

    @PreDestroy
    public void closeEsClient() {
        if (ObjectUtils.isNotEmpty(this.readHighLevelClientMap)) {
            this.readHighLevelClientMap.forEach((address, client) -> {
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

        if (ObjectUtils.isNotEmpty(this.writeHighLevelClientMap)) {
            this.writeHighLevelClientMap.forEach((address, client) -> {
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

    /**
     * Callback through which callers fill the SearchRequest before it is sent; the search services
     * pass their buildQuery step through it.
     */
    public interface ActionBuilder {
        void buildActionQuery(SearchRequest searchRequest);
    }

}
