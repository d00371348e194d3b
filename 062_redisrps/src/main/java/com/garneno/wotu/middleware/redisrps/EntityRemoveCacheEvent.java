/*
 * Marks a removed entity so the listener deletes it from Redis.
 */
package com.garneno.wotu.middleware.redisrps;

public class EntityRemoveCacheEvent<TEntity extends RedisEntity> extends EntityCacheEvent<TEntity>  {
    public EntityRemoveCacheEvent(TEntity eventEntity) {
        super(eventEntity);
    }
}
