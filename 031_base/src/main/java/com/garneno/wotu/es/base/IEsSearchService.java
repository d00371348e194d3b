/*
 * Contract for a search that takes a query T and returns K.
 */
package com.garneno.wotu.es.base;

public interface IEsSearchService<T, K> {

	K searchData(T qry);
}
