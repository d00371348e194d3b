package com.garneno.wotu.ex.es.base;

/**
 * @param <T>, 入参类型
 * @param <K> 查询结果
 */
public interface IEsHighLevelSearchService<T, K> {

    /**
     * Runs a search for the given criteria and returns the mapped result.
     */
    K searchData(T t);

}
