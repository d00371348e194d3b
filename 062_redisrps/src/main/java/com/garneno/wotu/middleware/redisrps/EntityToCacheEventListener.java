/*
 * Applies entity changes to Redis only after the surrounding transaction commits, so rolled-back
 * changes never reach the cache. Each handler checks that the entity class carries both @RedisHash
 * and @RedisRepositoryBean. It then looks up the repository bean named by that annotation and
 * saves or deletes the entity. Entities without both annotations are ignored.
 */
package com.garneno.wotu.middleware.redisrps;

import com.garneno.wotu.data.enclosure.SpringUtil;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@Component
public class EntityToCacheEventListener {
    private RedisRepositoryBean checkEntity(Object entity){
        try {
            Class<?> entityClazz = entity.getClass();
            RedisHash redisHashAnnotation = entityClazz.getAnnotation(RedisHash.class);
            RedisRepositoryBean redisRepoBeanAnnotation = entityClazz.getAnnotation(RedisRepositoryBean.class);
            if (redisHashAnnotation != null && redisRepoBeanAnnotation != null){
                return redisRepoBeanAnnotation;
            }else{
                return null;
            }
        }catch (Exception e){
            return null;
        }
    }

    /**
     * With Spring's default settings, an after-commit listener is not run for events published
     * outside a transaction.
     */
    @TransactionalEventListener(phase=TransactionPhase.AFTER_COMMIT)
    public void onPersist(EntityPersistCacheEvent e){
        RedisRepositoryBean ann = this.checkEntity(e.getEventEntity());
        if(ann == null){
            return;
        }else{
            // The annotation value is used as a bean name, and the bean must be a RedisRepository
            // or the cast throws.
            RedisRepository repo = (RedisRepository) SpringUtil.getBean(ann.value());
            repo.save(e.getEventEntity());
        }
    }

    @TransactionalEventListener(phase=TransactionPhase.AFTER_COMMIT)
    public void onUpdate(EntityUpdateCacheEvent e){
        RedisRepositoryBean ann = this.checkEntity(e.getEventEntity());
        if(ann == null){
            return;
        }else{
            RedisRepository repo = (RedisRepository) SpringUtil.getBean(ann.value());
            // Saves only when the behavior is UPDATE_REDIS and the entity is not logically
            // deleted; DELETE_REDIS or a logically deleted entity evicts the entry, so a later
            // @RedisQuery lookup misses and reloads from the original method.
            if(ann.entityUpdateBehavior() == EntityUpdateBehavior.UPDATE_REDIS && !e.getEventEntity().logicallyDeleted()){
                repo.save(e.getEventEntity());
            }else{
                repo.delete(e.getEventEntity());
            }
        }
    }

    @TransactionalEventListener(phase=TransactionPhase.AFTER_COMMIT)
    public void onRemove(EntityRemoveCacheEvent e){
        RedisRepositoryBean ann = this.checkEntity(e.getEventEntity());
        if(ann == null){
            return;
        }else{
            RedisRepository repo = (RedisRepository) SpringUtil.getBean(ann.value());
            repo.delete(e.getEventEntity());
        }
    }
}
