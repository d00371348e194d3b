package com.garneno.wotu.ex.es.base;

import com.garneno.wotu.ex.es.dto.BaseSceneDTO;
import com.garneno.wotu.ex.es.manage.EsHighLevelManager;

import java.util.Objects;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @param <T>
 * @param <K> K 完成之后数据类型
 * @Description:ES高级检索基类
 */
public abstract class BaseSceneEsHighLevelSearchService<T extends BaseSceneDTO, K> extends BaseEsHighLevelSearchService<T, K> {

    private static final Logger log = LoggerFactory.getLogger(BaseSceneEsHighLevelSearchService.class);


    public static final Integer TYPE_1 = 1;
    public static final Integer TYPE_2 = 2;
    public static final Integer TYPE_3 = 3;
    public static final Integer TYPE_4 = 4;

    @Autowired
    protected EsHighLevelManager esHighLevelManager;

    /**
     * ES 搜索
     * 如果需要对ES 返回的内容进行处理，包括分页，请移步至 fillData(T t, SearchResponse searchResponse);
     *
     * @param index 索引名称，
     * @param t     对象，包含ES检索条件的对象
     * @return 返回
     */
    @Override
    protected K doSearchData(String index, T t) {
        try {
            // The type in the request picks the node that both builds the query and maps the
            // result. This class's own buildQuery and fillData are not used on this path.
            IQueryAndFillNode<T, K> queryBuilderNode = getQueryAndFillNode(t.getType());
            // When no node matches the type, no search is sent and the caller gets null.
            if (Objects.isNull(queryBuilderNode)) {
                return null;
            }
            SearchResponse searchResponse =
                    esHighLevelManager.requestHighLevelSearch(index, searchRequest -> queryBuilderNode.buildQuery(t, searchRequest));
            return queryBuilderNode.fillData(t, searchResponse);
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
    @Override
    protected K doSearchData(String index, String address, T t) {
        try {
            // Same routing by type as the two-argument form. address is only passed through to the
            // manager.
            IQueryAndFillNode<T, K> queryBuilderNode = getQueryAndFillNode(t.getType());
            if (Objects.isNull(queryBuilderNode)) {
                return null;
            }
            SearchResponse searchResponse =
                    esHighLevelManager.requestHighLevelSearch(index, address, searchRequest -> queryBuilderNode.buildQuery(t, searchRequest));
            return queryBuilderNode.fillData(t, searchResponse);
        } catch (Throwable ex) {
            throw ex;
        }
    }


    /**
     * 按类型获取查询与填充节点
     *
     * @param type
     * @return IQueryAndFillNode
     */
    protected abstract IQueryAndFillNode<T, K> getQueryAndFillNode(Integer type);

    /**
     * 不用实现
     *
     * @param t              对象，包含ES检索条件的对象
     * @param searchResponse ES查询结果
     * @return null
     */
    @Override
    protected K fillData(T t, SearchResponse searchResponse) {
        // The overridden doSearchData methods never call this. It only satisfies the abstract
        // parent.
        return null;
    }

    /**
     * 不用实现
     *
     * @param t             对象，包含ES检索条件的对象
     * @param searchRequest ES查询请求
     * @return true
     */
    @Override
    protected boolean buildQuery(T t, SearchRequest searchRequest) {
        // Also unused on this path. Queries come from the node chosen by type.
        return true;
    }

    /**
     * An implementation supplies both halves of one search, and getQueryAndFillNode maps
     * t.getType() to it.
     */
    public interface IQueryAndFillNode<T extends BaseSceneDTO, K> {

        /**
         * 1、构建ES 查询条件，参照下方代码
         * 2、ES按照ID分页，t.getFrom() 不存在情况下,使用sortValues
         * if (t.getSize() != null) {
         * searchRequest.source().size(t.getSize());
         * }
         * if (Objects.nonNull(t.getFrom())) {
         * searchRequest.source().from(t.getFrom().intValue());
         * }
         * <p>
         * if (t.getSortValues() != null) {
         * searchRequest.source().searchAfter(t.getSortValues());
         * }
         * searchRequest.source().sort(ActivityConstant.EsField.ID, SortOrder.ASC);
         * 3、例：按时间分页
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
        boolean buildQuery(T t, SearchRequest searchRequest);


        /**
         * 1、通过es返回的searchResponse，构建K对象
         * 2、分页由调用者识别，可使用getAcitionFrom 分页（ES 支持），或从es返回的searchResponse中获取{@link SearchHits#getTotalHits()}
         *
         * @param t              对象，包含ES检索条件的对象
         * @param searchResponse ES查询结果
         * @return K
         */
        K fillData(T t, SearchResponse searchResponse);
    }
}
