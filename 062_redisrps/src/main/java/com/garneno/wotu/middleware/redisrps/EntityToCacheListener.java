/*
 * JPA entity-listener callbacks that turn each persist, remove and update of a RedisEntity into a
 * Spring application event. Publishing an event instead of writing Redis here lets
 * EntityToCacheEventListener delay the cache write until the transaction commits.
 */
package com.garneno.wotu.middleware.redisrps;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class EntityToCacheListener {
    @Autowired
    private ApplicationContext applicationContext;

    @PostPersist
    public void postPersist(RedisEntity entity){
        applicationContext.publishEvent(new EntityPersistCacheEvent(entity));
    }

    @PostRemove
    public void postRemove(RedisEntity entity){
        applicationContext.publishEvent(new EntityRemoveCacheEvent(entity));
    }

    @PostUpdate
    public void postUpdate(RedisEntity entity){
        applicationContext.publishEvent(new EntityUpdateCacheEvent(entity));
    }
}
