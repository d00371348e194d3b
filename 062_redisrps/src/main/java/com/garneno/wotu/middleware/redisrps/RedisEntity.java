/*
 * Contract for cached entities: by default an entity is not logically deleted, and its -1
 * time-to-live means the Redis entry does not expire.
 */
package com.garneno.wotu.middleware.redisrps;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.data.redis.core.TimeToLive;

public interface RedisEntity {
    default Boolean logicallyDeleted(){return false;}

    @JsonIgnore
    @TimeToLive
    default long getTimeToLive(){return -1;}
}
