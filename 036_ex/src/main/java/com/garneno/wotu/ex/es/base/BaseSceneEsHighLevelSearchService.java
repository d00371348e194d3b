/*
 * Runs searches like the base template but delegates each request: the query object's type selects
 * an IQueryAndFillNode through getQueryAndFillNode, and that node builds the query, fills the
 * result and handles errors in the same order as the base flow. When no node exists for the type,
 * doSearchData returns null without sending a request or calling onError.
 */
package com.garneno.wotu.ex.es.base;

import com.garneno.wotu.ex.es.manage.EsHighLevelManager;

import java.util.Objects;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * BaseSceneEsHighLevelSearchService
 *
 */
public abstract class BaseSceneEsHighLevelSearchService<T extends BaseEsQueryAndFillQry, K> extends BaseEsHighLevelSearchService<T, K> {

	private static final Logger log = LoggerFactory.getLogger(BaseSceneEsHighLevelSearchService.class);

	public static final Integer TYPE_1 = 1;
	public static final Integer TYPE_2 = 2;
	public static final Integer TYPE_3 = 3;
	public static final Integer TYPE_4 = 4;

	/**
	 * Hides the inherited field of the same name; both are injected, and the overrides here use
	 * this one.
	 */
	@Autowired
	protected EsHighLevelManager esHighLevelManager;

	@Override
	protected K doSearchData(String index, T t) {
		IQueryAndFillNode<T, K> queryBuilderNode = this.getQueryAndFillNode(t.getType());
		if (Objects.isNull(queryBuilderNode)) {
			return null;
		}

		K k = null;
		try {
			SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(index, (searchRequest) -> {
				queryBuilderNode.buildQuery(t, searchRequest);
			});
			k = queryBuilderNode.fillData(t, searchResponse);
		} catch (Exception e) {
			k = queryBuilderNode.onError(t, e);
		}
		return k;
	}

	@Override
	protected K doSearchData(String index, String address, T t) {
		IQueryAndFillNode<T, K> queryBuilderNode = this.getQueryAndFillNode(t.getType());
		if (Objects.isNull(queryBuilderNode)) {
			return null;
		}

		K k = null;
		try {
			SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(index, address, (searchRequest) -> {
				queryBuilderNode.buildQuery(t, searchRequest);
			});
			k = queryBuilderNode.fillData(t, searchResponse);
		} catch (Exception e) {
			k = queryBuilderNode.onError(t, e);
		}
		return k;
	}

	protected abstract IQueryAndFillNode<T, K> getQueryAndFillNode(Integer type);

	/**
	 * Stubs for the inherited abstract hooks; the overridden doSearchData methods call the node's
	 * methods instead, so these are not reached from them.
	 */
	@Override
	protected K fillData(T t, SearchResponse searchResponse) {
		return null;
	}

	@Override
	protected void buildQuery(T t, SearchRequest searchRequest) {}

	public interface IQueryAndFillNode<T extends BaseEsQueryAndFillQry, K> {
		/**
		 * The boolean result is discarded by the lambdas in doSearchData.
		 */
		boolean buildQuery(T t, SearchRequest searchRequest);
		K fillData(T t, SearchResponse searchResponse);
		K onError(T t, Exception e);
	}

}
