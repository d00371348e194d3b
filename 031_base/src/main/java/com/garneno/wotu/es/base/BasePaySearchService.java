/*
 * Base for services that send one search request and turn the JSON reply into results.
 * doSearchData passes the subclass's buildQuery to EsManager.requestSearch, then hands the reply
 * to fillData. The getMultipleIndex overloads build the comma-joined index names to search, from
 * the configured base index plus a yyyyMM month suffix. FillHandler is an inner class tied to a
 * service instance and maps hits.hits[*]._source into objects, lists and pages. The static
 * FillAggHandler reads aggregation values and buckets.
 */
package com.garneno.wotu.es.base;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.es.SearchAction;
import com.garneno.wotu.es.base.config.EsProperties;
import com.alibaba.cola.dto.PageResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public abstract class BasePaySearchService<T, K> {

    @Autowired
    protected EsManager esManager;

    @Autowired
    protected EsProperties esProperties;

    /**
     * The request is built inside the lambda, so buildQuery runs during requestSearch, and
     * fillData then receives the finished reply.
     */
    protected K doSearchData(T qry) {
        RestFulResult restFulResult = esManager.requestSearch(action -> buildQuery(qry, action));
        return fillData(qry, restFulResult);
    }

    protected abstract void buildQuery(T qry, SearchAction action);

    /**
     * Nulls are dropped before formatting, so an empty or all-null list falls back to the bare
     * base index. Each date maps to base-yyyyMM and distinct removes repeats, so three orders
     * spread over two months yield two names joined by one comma.
     */
    protected String getMultipleIndex(List<Date> orderTimes) {
        if (CollectionUtils.isEmpty(orderTimes)) {
            return esProperties.getIndex();
        }
        orderTimes = orderTimes.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(orderTimes)) {
            return esProperties.getIndex();
        }
        return orderTimes.stream().map(e -> esProperties.getIndex() + "-" + DateFormatUtils.format(e, "yyyyMM")).distinct().collect(Collectors.joining(","));
    }

    /**
     * The string is appended unchanged, with no format check; only null falls back to the base
     * index.
     */
    protected String getMultipleIndex(String date) {
        if (Objects.isNull(date)) {
            return esProperties.getIndex();
        }
        return (esProperties.getIndex() + "-" + date).intern();
    }

    /**
     * Single-date form of the list overload: null gives the base index, otherwise base-yyyyMM,
     * interned so that equal names share one String instance.
     */
    protected String getMultipleIndex(Date orderTime) {
        if (Objects.isNull(orderTime)) {
            return esProperties.getIndex();
        }
        String mm = DateFormatUtils.format(orderTime, "yyyyMM");
        return (esProperties.getIndex() + "-" + mm).intern();
    }

    /**
     * Both ends must be non-null; if either is missing, the search uses the base index rather than
     * an open-ended range. The month names come from EsManager.getMonthBetweenDate, joined by
     * commas.
     */
    protected String getMultipleIndex(Date startTime, Date endTime) {
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            return esManager.getMonthBetweenDate(startTime, endTime).stream().collect(Collectors.joining(","));
        }
        return esProperties.getIndex();
    }

    /**
     * Both strings must match yyyy-MM-dd HH:mm:ss for Hutool's DateUtil.parse; text that doesn't
     * match throws instead of falling back to the base index.
     */
    protected String getMultipleIndex(String startTime, String endTime) {
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            return esManager.getMonthBetweenDate(DateUtil.parse(startTime, "yyyy-MM-dd HH:mm:ss").toJdkDate(), DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss").toJdkDate()).stream().collect(Collectors.joining(","));
        }
        return esProperties.getIndex();
    }

    protected abstract K fillData(T qry, RestFulResult restFulResult);

    /**
     * Page indices start at 1: page 3 with size 20 gives offset (3-1)*20 = 40, and page 1 gives 0.
     * The product is computed as an int before it is widened to long.
     */
    protected long getAcitionFrom(int pageIndex, int pageSize) {
        return (pageIndex - 1) * pageSize;
    }

    /**
     * Logs the whole reply at info level on every call, then returns the hits.hits array. Every
     * FillHandler method reads its hits through here.
     */
    protected List<Object> getHitsList(RestFulResult restFulResult) {
        JsonWapper resultWapper = restFulResult.getJsonWapper();
        log.info(JSON.toJSONString(resultWapper));
        List<Object> hitsList = resultWapper.asList("hits", "hits").innerList;
        return hitsList;
    }

    /**
     * Reads the object form of the hit count at hits.total.value. Capping it keeps the reported
     * total, and so the page count, inside the result window that paging can reach.
     */
    protected int getTotal(RestFulResult restFulResult) {
        JsonWapper resultWapper = restFulResult.getJsonWapper();
        int total = resultWapper.asInt("hits", "total", "value");
        // cap at the maximum result window
        if (total > EsManager.MAX_RESULT_WINDOW) {
            total = EsManager.MAX_RESULT_WINDOW;
        }
        return total;
    }

    /**
     * Called once per converted record, so a subclass can enrich that record in place before it is
     * stored.
     */
    public interface IFillCallback<E> {

        void onFillData(E record);
    }

    /**
     * Receives the whole converted list and returns the list that replaces it, so it may reorder,
     * filter or add records.
     */
    public interface IAfterFillCallback<E> {

        List<E> afterFillRecords(List<E> records);
    }

    /**
     * Non-static so it can call the service's getHitsList and getTotal. Inside a subclass method,
     * new FillHandler<>() binds to this service.
     */
    public class FillHandler<E> {

        /**
         * Only the first hit is used and any further hits are ignored. The callback runs only when
         * _source converted to a non-null object, and null is returned when there are no hits.
         */
        public E fillObj(RestFulResult restFulResult, Class<E> clazz, IFillCallback<E> fillCallback) {
            try {
                E e = null;
                List<Object> hitsList = getHitsList(restFulResult);
                if (CollectionUtils.isNotEmpty(hitsList)) {
                    JsonWapper jsonWapper = new JsonWapper(hitsList.get(0));
                    e = (E) jsonWapper.asObject(clazz, "_source");
                    if (Objects.nonNull(e)) {
                        fillCallback.onFillData(e);
                    }
                    log.info("FillHandler fillObj {}", JSON.toJSONString(e));
                }
                return e;
            } catch (Exception exception) {
                // The catch rethrows unchanged, so callers see the original exception; the other
                // methods below do the same.
                throw exception;
            }
        }

        public E fillObj(RestFulResult restFulResult, Class<E> clazz) {
            try {
                E e = null;
                List<Object> hitsList = getHitsList(restFulResult);
                if (CollectionUtils.isNotEmpty(hitsList)) {
                    JsonWapper jsonWapper = new JsonWapper(hitsList.get(0));
                    e = (E) jsonWapper.asObject(clazz, "_source");
                    log.info("FillHandler fillObj {}", JSON.toJSONString(e));
                }
                return e;
            } catch (Exception exception) {
                throw exception;
            }
        }

        /**
         * A hit whose _source fails to convert is logged and skipped instead of aborting the page,
         * so the list can be shorter than hits.hits. The callback runs once per kept record,
         * before that record is added.
         */
        public List<E> fillList(RestFulResult restFulResult, Class<E> clazz, IFillCallback fillCallback) {
            try {
                List<E> records = new ArrayList<>();
                List<Object> hitsList = getHitsList(restFulResult);
                if (CollectionUtils.isNotEmpty(hitsList)) {
                    for (Object data : hitsList) {
                        JsonWapper jsonWapper = new JsonWapper(data);
                        E e = null;
                        try {
                            e = (E) jsonWapper.asObject(clazz, "_source");
                        } catch (Exception ex) {
                            log.info("解析異常:", ex);
                        }
                        if (Objects.nonNull(e)) {
                            fillCallback.onFillData(e);
                            records.add(e);
                        }
                    }
                    log.info("FillHandler fillList {}", JSON.toJSONString(records));
                }
                return records;
            } catch (Exception exception) {
                throw exception;
            }
        }

        /**
         * Unlike the callback form, a conversion error here propagates and fails the whole list,
         * and a null result is still added.
         */
        public List<E> fillList(RestFulResult restFulResult, Class<E> clazz) {
            try {
                List<E> records = new ArrayList<>();
                List<Object> hitsList = getHitsList(restFulResult);
                if (CollectionUtils.isNotEmpty(hitsList)) {
                    for (Object data : hitsList) {
                        JsonWapper jsonWapper = new JsonWapper(data);
                        E e = (E) jsonWapper.asObject(clazz, "_source");
                        records.add(e);
                    }
                    log.info("FillHandler fillList {}", JSON.toJSONString(records));
                }
                return records;
            } catch (Exception exception) {
                throw exception;
            }
        }

        /**
         * The total is the capped hit count, not the size of this page's data. pageIndex and
         * pageSize are copied through as given.
         */
        public PageResponse<E> fillPageResponse(int pageIndex, int pageSize, RestFulResult restFulResult, Class<E> clazz) {
            try {
                List<E> records = fillList(restFulResult, clazz);
                PageResponse<E> pageResponse = new PageResponse<>();
                pageResponse.setTotalCount(getTotal(restFulResult));
                pageResponse.setPageIndex(pageIndex);
                pageResponse.setPageSize(pageSize);
                pageResponse.setData(records);
                return pageResponse;
            } catch (Exception exception) {
                throw exception;
            }
        }

        public PageResponse<E> fillPageResponse(int pageIndex, int pageSize, RestFulResult restFulResult, Class<E> clazz, IFillCallback fillCallback) {
            try {
                List<E> records = fillList(restFulResult, clazz, fillCallback);
                PageResponse<E> pageResponse = new PageResponse<>();
                pageResponse.setTotalCount(getTotal(restFulResult));
                pageResponse.setPageIndex(pageIndex);
                pageResponse.setPageSize(pageSize);
                pageResponse.setData(records);
                return pageResponse;
            } catch (Exception exception) {
                throw exception;
            }
        }

        /**
         * The after-fill callback is skipped when no records survive, so it never sees an empty
         * list. Its return value becomes the page data, while the total still counts hits.
         */
        public PageResponse<E> fillPageResponseAfterFillRecords(int pageIndex, int pageSize, RestFulResult restFulResult, Class<E> clazz, IFillCallback fillCallback, IAfterFillCallback afterFillCallback) {
            try {
                List<E> records = fillList(restFulResult, clazz, fillCallback);
                if (CollectionUtils.isNotEmpty(records)) {
                    records = (List<E>) afterFillCallback.afterFillRecords(records);
                }
                PageResponse<E> pageResponse = new PageResponse<>();
                pageResponse.setTotalCount(getTotal(restFulResult));
                pageResponse.setPageIndex(pageIndex);
                pageResponse.setPageSize(pageSize);
                pageResponse.setData(records);
                return pageResponse;
            } catch (Exception exception) {
                throw exception;
            }
        }

        public PageResponse<E> fillPageResponseAfterFillRecords(int pageIndex, int pageSize, RestFulResult restFulResult, Class<E> clazz, IAfterFillCallback afterFillCallback) {
            try {
                List<E> records = fillList(restFulResult, clazz);
                if (CollectionUtils.isNotEmpty(records)) {
                    records = (List<E>) afterFillCallback.afterFillRecords(records);
                }
                PageResponse<E> pageResponse = new PageResponse<>();
                pageResponse.setTotalCount(getTotal(restFulResult));
                pageResponse.setPageIndex(pageIndex);
                pageResponse.setPageSize(pageSize);
                pageResponse.setData(records);
                return pageResponse;
            } catch (Exception exception) {
                throw exception;
            }
        }
    }

    public static class FillAggHandler<E> {

        /**
         * Reads aggregations.<aggPath>.value, the shape of single-value metric aggregations such
         * as sum or max. A missing aggregation or a null value returns null instead of throwing.
         */
        public static <E> E getAggregationsValue(RestFulResult restFulResult, Class<E> clazz, String aggPath) {
            try {
                E e = null;
                JsonWapper resultWapper = restFulResult.getJsonWapper();
                Map map = (Map) resultWapper.get("aggregations", aggPath);
                if (null != map && !Objects.isNull(map.get("value"))) {
                    JsonWapper jsonWapper = new JsonWapper(map);
                    e = (E) jsonWapper.asObject(clazz, "value");
                }
                return e;
            } catch (Exception exception) {
                throw exception;
            }
        }

        /**
         * The <Map> here is a method type parameter, not java.util.Map, so the element type is
         * whatever the caller assigns the result to. A null or empty bucket list becomes a new
         * empty ArrayList.
         */
        public static <Map> List<Map> getBucketsList(RestFulResult restFulResult, String aggPath) {
            try {
                JsonWapper resultWapper = restFulResult.getJsonWapper();
                log.info(JSON.toJSONString(resultWapper));
                List<Map> bucketsList = resultWapper.asList("aggregations", aggPath, "buckets").innerList;
                return CollectionUtils.isEmpty(bucketsList) ? new ArrayList<>() : bucketsList;
            } catch (Exception exception) {
                throw exception;
            }
        }

        /**
         * Same as getBucketsList, but aggPath is resolved from the given wrapper rather than from
         * the reply's aggregations root.
         */
        public static <Map> List<Map> getAggBucketsList(JsonWapper jsonWapper, String aggPath) {
            try {
                log.info(JSON.toJSONString(jsonWapper));
                List<Map> bucketsList = jsonWapper.asList(aggPath, "buckets").innerList;
                return CollectionUtils.isEmpty(bucketsList) ? new ArrayList<>() : bucketsList;
            } catch (Exception exception) {
                throw exception;
            }
        }

        /**
         * Static twin of the outer getHitsList, needed because this static nested class cannot
         * reach that instance method.
         */
        protected static List<Object> getHitsList(JsonWapper jsonWapper) {
            try {
                log.info(JSON.toJSONString(jsonWapper));
                List<Object> hitsList = jsonWapper.asList("hits", "hits").innerList;
                return hitsList;
            } catch (Exception exception) {
                throw exception;
            }
        }

        /**
         * Returns each hit's raw _source map in hit order, without converting it to a type.
         */
        public static List<Map> fillSourceList(JsonWapper jsonWapper) {
            try {
                List<Map> records = new ArrayList<>();
                List<Object> hitsList = getHitsList(jsonWapper);
                if (CollectionUtils.isNotEmpty(hitsList)) {
                    for (Object data : hitsList) {
                        JsonWapper jw = new JsonWapper(data);
                        Map e = (Map) jw.getInnerMap().get("_source");
                        records.add(e);
                    }
                    log.info("FillHandler fillList {}", JSON.toJSONString(records));
                }
                return records;
            } catch (Exception exception) {
                throw exception;
            }
        }
    }
}
