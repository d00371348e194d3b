/*
 * Base type for events that carry a changed RedisEntity from the persistence callbacks to the
 * after-commit Redis cache listener.
 */
package com.garneno.wotu.middleware.redisrps;

public abstract class EntityCacheEvent<TEntity extends RedisEntity> {
    protected TEntity eventEntity;

    public TEntity getEventEntity() {
        return eventEntity;
    }

    public void setEventEntity(TEntity eventEntity) {
        this.eventEntity = eventEntity;
    }

    public EntityCacheEvent(TEntity eventEntity){
        this.eventEntity = eventEntity;
    }
}
