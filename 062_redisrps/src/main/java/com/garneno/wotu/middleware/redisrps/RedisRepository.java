/*
 * Repository type the cache listener and aspect look up by bean name; it adds paging, sorting and
 * query-by-example.
 */
package com.garneno.wotu.middleware.redisrps;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.QueryByExampleExecutor;

public interface RedisRepository<TEntity, TKey>
        extends PagingAndSortingRepository<TEntity, TKey>, QueryByExampleExecutor<TEntity> {
}
