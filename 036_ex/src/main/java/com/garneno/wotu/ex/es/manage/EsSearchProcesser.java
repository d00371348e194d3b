/*
 * Runs Elasticsearch searches through EsHighLevelManager like the base search service. It takes
 * the query, fill and error steps as an IProcessCallback argument on each call instead of through
 * subclass methods, so one instance can serve different searches. Its FillHandler repeats the base
 * class's parsing helpers for single objects and lists. Its callback-taking helpers accept
 * BaseEsHighLevelSearchService.IFillCallback.
 */
package com.garneno.wotu.ex.es.manage;

import com.garneno.wotu.ex.es.base.BaseEsHighLevelSearchService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.garneno.wotu.ex.util.WotuExJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>Title: EsSearchProcesser</p>
 * <p>Description: EsSearchProcesser</p>
 *
 */
public class EsSearchProcesser<T,K>{

    @Autowired
    private EsHighLevelManager esHighLevelManager;

    /**
     * An exception from buildQuery propagates out of the manager to onError. A failed search
     * yields a null response, which fillData receives.
     */
    public K doSearchData(String index, T t,  IProcessCallback<T,K> processCallback) {
        K k = null;
        try {
            SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(index, (searchRequest) -> {
                processCallback.buildQuery(t, searchRequest);
            });
            k = processCallback.fillData(t, searchResponse);
        } catch (Exception e) {
            k = processCallback.onError(t, e);
        }
        return k;
    }

    /**
     * Same, against the client for address; a blank address uses the configured one.
     */
    public K doSearchData(String index, String address, T t,  IProcessCallback<T,K> processCallback) {
        K k = null;
        try {
            SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(index, address, (searchRequest) -> {
                processCallback.buildQuery(t, searchRequest);
            });
            k = processCallback.fillData(t, searchResponse);
        } catch (Exception e) {
            k = processCallback.onError(t, e);
        }
        return k;
    }

    /**
     * Turns a one-based page into a zero-based offset: pageIndex 2 with pageSize 50 gives (2-1)*50
     * = 50, and pageIndex 1 gives 0.
     */
    public long getAcitionFrom(int pageIndex, int pageSize) {
        return (pageIndex - 1) * pageSize;
    }

    /**
     * Per-call strategy: buildQuery fills the request, fillData maps the response, which may be
     * null, and onError supplies the result for any exception.
     */
    public interface IProcessCallback<T,K> {

        void buildQuery(T t, SearchRequest searchRequest);

        K fillData(T t, SearchResponse searchResponse);

        K onError(T t, Exception e);
    }

    public interface IFillCallback<E> {
        void onFillData(E e);
    }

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
         * Returns the last hit's object, which is null when that hit does not parse, after passing
         * each parsed object to fillCallback. Nothing is parsed unless the status is OK and at
         * least one hit matches.
         */
        public static <E> E fillObj(SearchResponse searchResponse, Class<E> clazz,
                                    BaseEsHighLevelSearchService.IFillCallback<E> fillCallback) {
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
         * Without a callback, only the final hit's object is kept.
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
         * Returns the parsed hits in hit order, each passed to fillCallback before it is added;
         * hits that do not parse are left out. The list is empty when the status is not OK or
         * nothing matched.
         */
        public static <E> List<E> fillList(SearchResponse searchResponse, Class<E> clazz,
                                           BaseEsHighLevelSearchService.IFillCallback fillCallback) {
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
         * Same as above, without the callback.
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

    }
}
