/*
 * Marks an updated entity; the listener saves or evicts it per EntityUpdateBehavior.
 */
package com.garneno.wotu.middleware.redisrps;

public class EntityUpdateCacheEvent<TEntity extends RedisEntity> extends EntityCacheEvent<TEntity>{
    public EntityUpdateCacheEvent(TEntity eventEntity) {
        super(eventEntity);
    }
}
