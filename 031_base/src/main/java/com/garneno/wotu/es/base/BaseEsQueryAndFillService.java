/*
 * Runs a search whose query building and result filling are chosen per request: doSearchData picks
 * an IQueryAndFillNode from getQueryAndFillNode(qry.getType()), lets that node fill the
 * SearchAction inside the ESManager.requestSearch callback, then lets the same node turn the
 * RestFulResult into K. When no node matches the type, null is returned and no request is made.
 */
package com.garneno.wotu.es.base;

import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.es.SearchAction;
import com.garneno.wotu.es.base.manage.EsManager;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * description: 不带分页的
 */
public abstract class BaseEsQueryAndFillService<T extends BaseEsQueryAndFillQry, K> extends BaseEsSearchService<T, K> {

    private static final Logger log = LoggerFactory.getLogger(BaseEsQueryAndFillService.class);

    public static final Integer TYPE_1 = 1;
    public static final Integer TYPE_2 = 2;
    public static final Integer TYPE_3 = 3;
    public static final Integer TYPE_4 = 4;
    @Autowired
    private EsManager ESManager;


    @Override
    protected K doSearchData(T qry) {
        IQueryAndFillNode<T, K> queryBuilderNode = getQueryAndFillNode(qry.getType());
        if (Objects.isNull(queryBuilderNode)) {
            return null;
        }
        RestFulResult restFulResult = ESManager.requestSearch((searchAction) -> {
            queryBuilderNode.buildQuery(qry, searchAction);
        });
        return queryBuilderNode.fillData(qry, restFulResult);
    }


    protected abstract IQueryAndFillNode<T, K> getQueryAndFillNode(Integer type);


    public interface IQueryAndFillNode<T extends BaseEsQueryAndFillQry, K> {

        void buildQuery(T qry, SearchAction searchAction);

        K fillData(T qry, RestFulResult restFulResult);

    }

    /**
     * These inherited hooks are left empty because doSearchData here calls the node's buildQuery
     * and fillData instead of the class's own.
     */
    @Override
    protected K fillData(T t, RestFulResult restFulResult) {
        return null;
    }

    @Override
    protected void buildQuery(T t, SearchAction searchAction) {
    }

}
