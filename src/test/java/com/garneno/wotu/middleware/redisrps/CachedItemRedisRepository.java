/*
 * Spring Data repository over the Redis copies of CachedItem, keyed by Long id, with a lookup by
 * the indexed code field.
 */
package com.garneno.wotu.middleware.redisrps;

import com.garneno.wotu.middleware.redisrps.CachedItems.CachedItem;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("cachedItemRedisRepository")
public interface CachedItemRedisRepository extends RedisRepository<CachedItem, Long> {
    List<CachedItem> findByCode(String code);
}
