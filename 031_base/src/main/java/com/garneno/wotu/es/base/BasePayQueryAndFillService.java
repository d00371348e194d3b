/*
 * Routes a search by the query's type code to a node picked by the subclass. That node both builds
 * the request and turns the reply into the result, taking the place of the parent's single
 * buildQuery and fillData pair.
 */
package com.garneno.wotu.es.base;

import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.es.SearchAction;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public abstract class BasePayQueryAndFillService<T extends BasePayQueryAndFillQry, K> extends BasePaySearchService<T, K> {

    public static final Integer TYPE_1 = 1;
    public static final Integer TYPE_2 = 2;
    public static final Integer TYPE_3 = 3;
    public static final Integer TYPE_4 = 4;

    @Autowired
    private EsManager ESManager;

    @Override
    protected K doSearchData(T qry) {
        // An unknown type gives a null node, and the search then returns null without sending any
        // request.
        IQueryAndFillNode<T, K> queryBuilderNode = this.getQueryAndFillNode(qry.getType());
        if (Objects.isNull(queryBuilderNode)) {
            return null;
        }
        // The request goes through this class's own injected ESManager field, not the esManager
        // inherited from the parent.
        RestFulResult restFulResult = ESManager.requestSearch(action -> queryBuilderNode.buildQuery(qry, action));
        return queryBuilderNode.fillData(qry, restFulResult);
    }

    protected abstract IQueryAndFillNode<T, K> getQueryAndFillNode(Integer type);

    /**
     * Left empty because the overridden doSearchData never calls these two methods; the node's own
     * methods do that work.
     */
    @Override
    protected void buildQuery(T qry, SearchAction action) {
    }

    @Override
    protected K fillData(T qry, RestFulResult restFulResult) {
        return null;
    }

    public interface IQueryAndFillNode<T extends BasePayQueryAndFillQry, K> {

        void buildQuery(T qry, SearchAction action);

        K fillData(T qry, RestFulResult restFulResult);
    }
}
