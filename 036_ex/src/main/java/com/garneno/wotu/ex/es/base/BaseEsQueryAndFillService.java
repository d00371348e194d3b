/*
 * Runs an Elasticsearch search whose query building and result mapping are chosen by the query
 * object's type code. The subclass supplies one node per type; EsManager hands a SearchExAction to
 * the node's buildQuery, and the node's fillData turns the result into K. An unknown type, for
 * which no node is returned, yields null without any request being sent.
 */
package com.garneno.wotu.ex.es.base;

import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.ex.es.SearchExAction;
import com.garneno.wotu.ex.es.manage.EsManager;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public  abstract class BaseEsQueryAndFillService<T extends BaseEsQueryAndFillQry,K> extends BaseEsSearchService<T,K>{
    private static final Logger log = LoggerFactory.getLogger(BaseEsQueryAndFillService.class);

    public static final Integer TYPE_1 = 1;
    public static final Integer TYPE_2 = 2;
    public static final Integer TYPE_3 = 3;
    public static final Integer TYPE_4 = 4;

    @Autowired
    private EsManager ESManager;

    /**
     * Pairs the two steps for one type; both receive the same query object.
     */
    public interface IQueryAndFillNode<T extends BaseEsQueryAndFillQry,K>{
        void buildQuery(T qry, SearchExAction action);
        K fillData(T qry, RestFulResult result);
    }

    @Override
    protected K doSearchData(String index, T t) {
        try{
            IQueryAndFillNode<T,K> queryBuilderNode = getQueryAndFillNode(t.getType());
            if(Objects.isNull(queryBuilderNode)){ return null; }
            RestFulResult restFulResult = ESManager.requestSearch(index,action -> queryBuilderNode.buildQuery(t,action));
            return queryBuilderNode.fillData(t,restFulResult);
        }catch (Throwable e){
            throw e;
        }
    }

    protected abstract IQueryAndFillNode<T,K> getQueryAndFillNode(Integer type);



    /**
     * These inherited hooks return null and do nothing, because doSearchData calls the node
     * methods instead.
     */
    @Override
    protected K fillData(T vo, RestFulResult restFulResult) {
        return null;
    }

    @Override
    protected void buildQuery(T vo, SearchExAction action) {

    }
}
