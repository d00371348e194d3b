package com.garneno.wotu.ex.es.base;

import com.garneno.wotu.ex.es.config.EsHighLevelProperties;
import com.garneno.wotu.ex.es.manage.EsHighLevelManager;
import com.garneno.wotu.ex.es.util.WotuExJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @param <T>
 * @param <K>,K   完成之后数据类型
 * @Description:ES高级检索基类
 */
public abstract class BaseEsHighLevelSearchService<T, K> {

    private static final Logger log = LoggerFactory.getLogger(BaseEsHighLevelSearchService.class);

    /**
     * Injected by Spring. Subclasses reach the manager and the jzt.es settings through these
     * protected fields.
     */
    @Autowired
    protected EsHighLevelManager esHighLevelManager;

    @Autowired
    protected EsHighLevelProperties esProperties;

    /**
     * ES 搜索
     * 如果需要对ES 返回的内容进行处理，包括分页，请移步至 fillData(T t, SearchResponse searchResponse);
     *
     * @param index 索引名称，
     * @param t     对象，包含ES检索条件的对象
     * @return 返回
     */
    protected K doSearchData(String index, T t) {
        try {
            // The manager supplies the SearchRequest, and buildQuery only fills it in. The
            // response goes to fillData as it is, so paging, empty results and mapping are all
            // left to the subclass.
            SearchResponse searchResponse =
                    esHighLevelManager.requestHighLevelSearch(index, searchRequest -> buildQuery(t, searchRequest));
            return fillData(t, searchResponse);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * ES 搜索
     * 如果需要对ES 返回的内容进行处理，包括分页，请移步至 fillData(T t, SearchResponse searchResponse);
     *
     * @param index   索引名称，
     * @param address APM
     * @param t       对象，包含ES检索条件的对象
     * @return 返回
     */
    protected K doSearchData(String index, String address, T t) {
        try {
            // Same flow as the two-argument form. address is only passed through to the manager.
            SearchResponse searchResponse =
                    esHighLevelManager.requestHighLevelSearch(index, address, searchRequest -> buildQuery(t, searchRequest));
            return fillData(t, searchResponse);
        } catch (Throwable ex) {
            throw ex;
        }
    }


    /**
     * 构建ES 查询条件，参照下方代码
     * <p>
     * ES 按照ID分页,sortValues，为上次查询最后一个的id
     * if (t.getSize() != null) {
     * searchRequest.source().size(t.getSize());
     * }
     * if (t.getSortValues() != null) {
     * searchRequest.source().searchAfter(t.getSortValues());
     * }
     * searchRequest.source().sort(ActivityConstant.EsField.ID, SortOrder.ASC);
     * <p>
     * 例：按时间分页
     * if (t.getSize() != null) {
     * searchRequest.source().size(t.getSize());
     * }
     * if (t.getFrom() != null) {
     * searchRequest.source().from(t.getFrom());
     * }
     * searchRequest.source().sort("createTime", SortOrder.DESC);
     *
     * @param t             对象，包含ES检索条件的对象
     * @param searchRequest ES查询请求
     * @return 是否构建SearchRequest 成功
     */
    protected abstract boolean buildQuery(T t, SearchRequest searchRequest);


    /**
     * 1、通过es返回的searchResponse，构建K对象
     * 分页由调用者识别，可使用getAcitionFrom 分页（ES 支持
     */
    protected abstract K fillData(T t, SearchResponse searchResponse);

    /**
     * 获取分页
     */
    protected long getAcitionFrom(int pageIndex, int pageSize) {
        // Turns a 1-based page number into an ES from offset. Page 1 of size 20 gives 0, and page
        // 3 of size 20 gives 40.
        return (pageIndex - 1) * pageSize;
    }

    /**
     * ES Fill callback
     *
     * @param <E>
     */
    public interface IFillCallback<E> {
        /**
         * ES 转化之后数据执行
         *
         * @param record
         */
        void onFillData(E record);
    }

    /**
     * ES Fill callback
     *
     * @param <E>
     */
    public interface IAfterFillCallback<E> {
        /**
         * ES 转化之后数据执行
         *
         * @param records
         */
        List<E> afterFillRecords(List<E> records);
    }

    /**
     * ES 转化处理 工具
     */
    public static class FillHandler {

        /**
         * 1、构建单个K对象,并执行回调方法{@link IFillCallback}
         * 2、需要获取ES记录总数，通过{@link SearchHits#getTotalHits()}获取
         *
         * @param searchResponse ES返回的searchResponse
         * @param clazz          构建单个K对象的实体class
         * @param fillCallback   ES 构建单个K对象之后进行的回调处理，使用匿名类，
         * @param <E>            构建的K对象
         * @return 构建的K对象
         */
        public static <E> E fillObj(SearchResponse searchResponse, Class<E> clazz, IFillCallback<E> fillCallback) {
            try {
                // Only a response with status OK and a positive total hit count is read. Anything
                // else returns null and never calls the callback.
                E e = null;
                // 状态为ok,并且返回了文档记录
                if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                    // 遍历文档记录
                    SearchHits hits = searchResponse.getHits();
                    for (SearchHit hit : hits) {
                        // Each hit overwrites e, so the result is the entity from the last hit.
                        // The callback still sees every non-null entity, in hit order.
                        e = WotuExJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
                        if (Objects.nonNull(e)) {
                            fillCallback.onFillData(e);
                        }
                    }
                }
                // Null when nothing matched, or when the last hit did not convert.
                return e;
            } catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * 1、构建单个K对象
         * 2、需要获取ES记录总数，通过{@link SearchHits#getTotalHits()}获取
         *
         * @param searchResponse ES返回的searchResponse
         * @param clazz          构建单个K对象的实体class
         * @param <E>            构建的K对象
         * @return 构建的K对象
         */
        public static <E> E fillObj(SearchResponse searchResponse, Class<E> clazz) {
            try {
                E e = null;
                // 状态为ok,并且返回了文档记录
                if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                    // 遍历文档记录
                    SearchHits hits = searchResponse.getHits();
                    for (SearchHit hit : hits) {
                        // Same as above without a callback. Returns the last hit's entity, or null
                        // for a non-OK status, zero hits or a failed conversion.
                        e = WotuExJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
                    }
                }
                return e;
            } catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * 1、1、构建K集合,并执行回调方法{@link IFillCallback}
         * 2、需要获取ES记录总数，通过{@link SearchHits#getTotalHits()}获取
         *
         * @param searchResponse ES返回的searchResponse
         * @param clazz          构建单个K对象的实体class
         * @param fillCallback   ES 构建单个K对象之后进行的回调处理，使用匿名类，
         * @param <E>            构建的K对象
         * @return 构建的K对象集合
         */
        public static <E> List<E> fillList(SearchResponse searchResponse, Class<E> clazz, IFillCallback fillCallback) {
            try {
                // Never null. A non-OK status or zero hits gives an empty list.
                List<E> records = new ArrayList<>();
                // 状态为ok,并且返回了文档记录
                if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                    // 遍历文档记录
                    SearchHits hits = searchResponse.getHits();
                    for (SearchHit hit : hits) {
                        E e = WotuExJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
                        // Hits whose source does not convert are dropped, so the list can be
                        // shorter than the hit count. The callback runs before the entity is
                        // added, so any change it makes shows in the returned list.
                        if (Objects.nonNull(e)) {
                            fillCallback.onFillData(e);
                            records.add(e);
                        }
                    }
                }
                return records;
            } catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * 1、构建K集合
         * 2、需要获取ES记录总数，通过{@link SearchHits#getTotalHits()}获取
         *
         * @param searchResponse ES返回的searchResponse
         * @param clazz          构建单个K对象的实体class
         * @param <E>            构建的K对象
         * @return 构建的K对象集合
         */
        public static <E> List<E> fillList(SearchResponse searchResponse, Class<E> clazz) {
            try {
                // Never null. A non-OK status or zero hits gives an empty list.
                List<E> records = new ArrayList<>();
                // 状态为ok,并且返回了文档记录
                if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                    // 遍历文档记录
                    SearchHits hits = searchResponse.getHits();
                    for (SearchHit hit : hits) {
                        E e = WotuExJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
                        // Unconvertible hits are skipped. The list keeps the order of the hits in
                        // the response.
                        if (Objects.nonNull(e)) {
                            records.add(e);
                        }
                    }
                }
                return records;
            } catch (Exception ex) {
                throw ex;
            }
        }
    }


}
