/*
 * Defines a test entity stored by JPA in t_cached_item and as a Redis hash of the same name,
 * together with a query service. The annotations link the entity to EntityToCacheListener and to
 * cachedItemRedisRepository, whose findByCode is named as the Redis-side lookup for byCode.
 * CachedItemQueries counts how often its database body runs, so a test can tell a Redis hit from a
 * miss.
 */
package com.garneno.wotu.middleware.redisrps;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.Table;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.index.Indexed;
import org.springframework.stereotype.Service;

/**
 * A JPA entity mirrored into Redis and a service with a Redis-first read.
 */
public class CachedItems {

    @Entity
    @Table(name = "t_cached_item")
    @RedisHash("t_cached_item")
    @RedisRepositoryBean(value = "cachedItemRedisRepository", entityUpdateBehavior = EntityUpdateBehavior.UPDATE_REDIS)
    @EntityListeners(EntityToCacheListener.class)
    public static class CachedItem implements RedisEntity {
        /**
         * Carrying both the JPA and the Spring Data id annotations lets one value key both the
         * table row and the Redis hash.
         */
        @javax.persistence.Id
        @org.springframework.data.annotation.Id
        private Long id;
        /**
         * The secondary index lets the Redis repository answer findByCode.
         */
        @Indexed
        private String code;
        private String name;
        private boolean removed;

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public void setRemoved(boolean removed) { this.removed = removed; }

        /**
         * Reports the removed flag as the logical delete state; RedisMirrorTest expects a
         * committed removal to drop the Redis copy.
         */
        @Override
        public Boolean logicallyDeleted() { return removed; }
    }

    @Service
    public static class CachedItemQueries {
        private final AtomicInteger dbReads = new AtomicInteger();
        @Autowired
        EntityManager em;

        /**
         * parameters names the argument of byCode that is handed to findByCode.
         */
        @RedisQuery(clazz = CachedItemRedisRepository.class, method = "findByCode", parameters = {"code"})
        public List<CachedItem> byCode(String code) {
            // The counter rises only when this body runs, which means once per database read.
            dbReads.incrementAndGet();
            return em.createQuery("select c from CachedItems$CachedItem c where c.code = :code", CachedItem.class)
                    .setParameter("code", code).getResultList();
        }

        /**
         * The count lives in this service bean, so it spans every byCode call made through it.
         */
        public int dbReads() { return dbReads.get(); }
    }
}
