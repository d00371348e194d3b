/*
 * Runs Elasticsearch searches as a template: a subclass supplies buildQuery, fillData and onError,
 * and doSearchData runs them in that order through the injected EsHighLevelManager, against either
 * the configured address or a given one. Any exception thrown while building the query or filling
 * the result goes to onError, and its value becomes the result. The nested FillHandler holds
 * static helpers that fillData can call to turn hit sources into one object, a list or a
 * PageResponse page. Optional callbacks run on each parsed object or on the finished list.
 */
package com.garneno.wotu.ex.es.base;

import com.garneno.wotu.ex.es.config.EsProperties;
import com.garneno.wotu.ex.es.manage.EsHighLevelManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.garneno.wotu.ex.util.WotuExJsonUtil;
import com.alibaba.cola.dto.PageResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>Title: BaseEsHighLevelSearchService</p>
 * <p>Description: BaseEsHighLevelSearchService</p>
 *
 */
public abstract class BaseEsHighLevelSearchService<T, K> {

    private static final Logger log = LoggerFactory.getLogger(BaseEsHighLevelSearchService.class);

    @Autowired
    protected EsHighLevelManager esHighLevelManager;

    /**
     * Available to subclasses; doSearchData itself does not read it.
     */
    @Autowired
    protected EsProperties esProperties;

    /**
     * Searches index at the manager's configured address. buildQuery runs inside the manager
     * before the request is sent, so an exception from it propagates out and reaches onError. A
     * failed search is logged by the manager and comes back as null, so fillData can receive a
     * null response. If fillData then throws, onError supplies the result.
     */
    protected K doSearchData(String index, T t) {
        K k = null;
        try {
            SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(index, (searchRequest) -> {
                this.buildQuery(t, searchRequest);
            });
            k = this.fillData(t, searchResponse);
        } catch (Exception e) {
            k = this.onError(t, e);
        }
        return k;
    }

    /**
     * Same flow against the client for address; a blank address falls back to the configured one
     * inside the manager.
     */
    protected K doSearchData(String index, String address, T t) {
        K k = null;
        try {
            SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(index, address, (searchRequest) -> {
                this.buildQuery(t, searchRequest);
            });
            k = this.fillData(t, searchResponse);
        } catch (Exception e) {
            k = this.onError(t, e);
        }
        return k;
    }

    /**
     * Fills in the request, typically its source; the manager turns on exact total-hit tracking
     * only when a source has been set here.
     */
    protected abstract void buildQuery(T t, SearchRequest searchRequest);

    /**
     * Receives the response, which may be null, and builds the result from it.
     */
    protected abstract K fillData(T t, SearchResponse searchResponse);

    /**
     * Its return value is the result for any exception from building the query or filling.
     */
    protected abstract K onError(T t, Exception e);

    /**
     * Turns a one-based page number into the zero-based offset of its first hit: pageIndex 3 with
     * pageSize 20 gives (3-1)*20 = 40, and pageIndex 1 gives 0. The product is computed in int and
     * then widened to long.
     */
    protected long getAcitionFrom(int pageIndex, int pageSize) {
        return (pageIndex - 1) * pageSize;
    }

    /**
     * Called once for each hit that parses, before that object goes into any result, so it can
     * adjust the object in place.
     */
    public interface IFillCallback<E> {
        void onFillData(E e);
    }

    /**
     * Receives the parsed list only when it is not empty; the list it returns replaces it as page
     * data.
     */
    public interface IAfterFillCallback<E> {
        List<E> afterFillRecords(List<E> records);
    }

    public static class FillHandler {

        /** A hit whose source does not parse gives null. */
        private static <E> E toEntity(String source, Class<E> clazz) {
            try {
                return WotuExJsonUtil.transformJsonToEntity(source, clazz);
            } catch (JsonProcessingException ex) {
                return null;
            }
        }

        /**
         * Parses every hit in order and passes each non-null object to fillCallback. It returns
         * the object from the last hit, which is null when that hit does not parse. Nothing is
         * parsed unless the status is OK and the total hit count is above zero.
         */
        public static <E> E fillObj(SearchResponse searchResponse, Class<E> clazz, IFillCallback<E> fillCallback) {
            E e = null;
            if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                SearchHits hits = searchResponse.getHits();
                for (SearchHit hit : hits) {
                    e = toEntity(hit.getSourceAsString(), clazz);
                    if (Objects.nonNull(e)) {
                        fillCallback.onFillData(e);
                    }
                }
            }
            return e;

        }

        /**
         * Same as the callback form but without a callback, so only the last hit's object is kept
         * and earlier ones are discarded.
         */
        public static <E> E fillObj(SearchResponse searchResponse, Class<E> clazz) {
            E e = null;
            if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                SearchHits hits = searchResponse.getHits();
                for (SearchHit hit : hits) {
                    e = toEntity(hit.getSourceAsString(), clazz);
                }
            }
            return e;

        }

        /**
         * Collects each hit that parses, in hit order, after passing it to fillCallback; hits that
         * do not parse are dropped. The list comes back empty when the status is not OK or no hits
         * match.
         */
        public static <E> List<E> fillList(SearchResponse searchResponse, Class<E> clazz, IFillCallback fillCallback) {
            List<E> records = new ArrayList<>();
            if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                SearchHits hits = searchResponse.getHits();
                for (SearchHit hit : hits) {
                    E e = toEntity(hit.getSourceAsString(), clazz);
                    if (Objects.nonNull(e)) {
                        fillCallback.onFillData(e);
                        records.add(e);
                    }
                }
            }
            return records;
        }

        /**
         * Same as above, without the per-object callback.
         */
        public static <E> List<E> fillList(SearchResponse searchResponse, Class<E> clazz) {
            List<E> records = new ArrayList<>();
            if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                SearchHits hits = searchResponse.getHits();
                for (SearchHit hit : hits) {
                    E e = toEntity(hit.getSourceAsString(), clazz);
                    if (Objects.nonNull(e)) {
                        records.add(e);
                    }
                }
            }
            return records;
        }

        /**
         * Builds a page whose data is the parsed hits of this response, while totalCount is the
         * number of all matches, exact when the source tracked total hits. For example, 25 matches
         * with 10 hits returned give totalCount 25 and at most 10 records.
         */
        public static <E> PageResponse<E> fillPageResponse(int pageIndex, int pageSize, SearchResponse searchResponse,
                                                           Class<E> clazz) {
            List<E> records = fillList(searchResponse, clazz);

            PageResponse<E> pageResponse = new PageResponse<>();
            pageResponse.setTotalCount((int) searchResponse.getHits().getTotalHits().value);
            pageResponse.setPageIndex(pageIndex);
            pageResponse.setPageSize(pageSize);
            pageResponse.setData(records);
            return pageResponse;
        }

        /**
         * Same page, with fillCallback run on each parsed record first.
         */
        public static <E> PageResponse<E> fillPageResponse(int pageIndex, int pageSize, SearchResponse searchResponse,
                                                           Class<E> clazz, IFillCallback fillCallback) {
            List<E> records = fillList(searchResponse, clazz, fillCallback);

            PageResponse<E> pageResponse = new PageResponse<>();
            pageResponse.setTotalCount((int) searchResponse.getHits().getTotalHits().value);
            pageResponse.setPageIndex(pageIndex);
            pageResponse.setPageSize(pageSize);
            pageResponse.setData(records);
            return pageResponse;
        }

        /**
         * afterFillCallback runs after fillCallback has seen every record, and only when at least
         * one record parsed. The list it returns becomes the page data, while totalCount still
         * comes from the response.
         */
        public static <E> PageResponse<E> fillPageResponseAfterFillRecords(int pageIndex, int pageSize,
                                                                           SearchResponse searchResponse, Class<E> clazz, IFillCallback fillCallback,
                                                                           IAfterFillCallback afterFillCallback) {
            List<E> records = fillList(searchResponse, clazz, fillCallback);
            if (CollectionUtils.isNotEmpty(records)) {
                records = afterFillCallback.afterFillRecords(records);
            }

            PageResponse<E> pageResponse = new PageResponse<>();
            pageResponse.setTotalCount((int) searchResponse.getHits().getTotalHits().value);
            pageResponse.setPageIndex(pageIndex);
            pageResponse.setPageSize(pageSize);
            pageResponse.setData(records);
            return pageResponse;
        }

        /**
         * Same, without the per-record callback.
         */
        public static <E> PageResponse<E> fillPageResponseAfterFillRecords(int pageIndex, int pageSize,
                                                                           SearchResponse searchResponse, Class<E> clazz, IAfterFillCallback afterFillCallback) {
            List<E> records = fillList(searchResponse, clazz);
            if (CollectionUtils.isNotEmpty(records)) {
                records = afterFillCallback.afterFillRecords(records);
            }

            PageResponse<E> pageResponse = new PageResponse<>();
            pageResponse.setTotalCount((int) searchResponse.getHits().getTotalHits().value);
            pageResponse.setPageIndex(pageIndex);
            pageResponse.setPageSize(pageSize);
            pageResponse.setData(records);
            return pageResponse;
        }

    }
}
