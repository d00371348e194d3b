/*
 * Abstract search service that hands each request to a node picked by the query object's type
 * code: the node writes the query into the SearchExAction that EsManager.requestSearch supplies
 * for the given index and type, then turns the RestFulResult into K. When no node matches, the
 * search returns null without sending any request.
 */
package com.garneno.wotu.ex.es.base;

import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.ex.es.SearchExAction;
import com.garneno.wotu.ex.es.manage.EsManager;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * ElasticSearch 基础搜索与数据填充服务
 * @param <T>
 * @param <K>
 */
public abstract class BaseEsQueryAndFillService<T extends BaseEsQueryAndFillQry,K> extends BaseEsSearchService<T,K>{
    private static final Logger log = LoggerFactory.getLogger(BaseEsQueryAndFillService.class);

    public static final Integer TYPE_1 = 1;

    public static final Integer TYPE_2 = 2;

    public static final Integer TYPE_3 = 3;

    public static final Integer TYPE_4 = 4;
    @Autowired
    private EsManager ESManager;

    @Override
    protected K doSearchData(String index, String type,T t){
        // Any throwable from node lookup, the request or filling is rethrown unchanged.
        try {
            //获取子树节点业务内容
            IQueryAndFillNode<T,K> queryBuilderNode = this.getQueryAndFillNode(t.getType());
            //业务节点为空，查询数据为空
            if (Objects.isNull(queryBuilderNode)){
                return null;
            }
            //用query节点去构建ES查询请求
            RestFulResult restFulResult = ESManager.requestSearch(index,type,action -> {
                // The node builds the query directly into the action EsManager passes to this
                // callback.
                queryBuilderNode.buildQuery(t,action);
            });
            //根据请求结果填充返回数据
            return queryBuilderNode.fillData(t,restFulResult);
        }catch (Throwable ex){
            throw ex;
        }
    }

    /**
     * 根据type获取搜索实现
     * @param type
     * @return
     */
    protected abstract IQueryAndFillNode<T,K> getQueryAndFillNode(Integer type);

    /**
     * Left empty because building and filling are delegated to the node; this override returns
     * null and buildQuery below does nothing.
     */
    @Override
    protected K fillData(T t, RestFulResult restFulResult){
        return null;
    }

    @Override
    protected void buildQuery(T t,SearchExAction action){

    }

    /**
     * 查询、数据填充 组合节点
     * @param <T>
     * @param <K>
     */
    public interface IQueryAndFillNode<T extends BaseEsQueryAndFillQry,K>{
        /**
         * 查询条件构建
         * @param t
         * @param action
         */
        void buildQuery(T t,SearchExAction action);

        /**
         * 数据填充
         * @param t
         * @param restFulResult
         * @return 填充后的数据
         */
        K fillData(T t,RestFulResult restFulResult);

    }


}
