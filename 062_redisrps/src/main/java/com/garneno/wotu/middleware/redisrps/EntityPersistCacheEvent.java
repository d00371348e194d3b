/*
 * Marks a newly persisted entity so the listener writes it to Redis.
 */
package com.garneno.wotu.middleware.redisrps;

public class EntityPersistCacheEvent<TEntity extends RedisEntity> extends EntityCacheEvent<TEntity>  {

    public EntityPersistCacheEvent(TEntity eventEntity) {
        super(eventEntity);
    }
}
