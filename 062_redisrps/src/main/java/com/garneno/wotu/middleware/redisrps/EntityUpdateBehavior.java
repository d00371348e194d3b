/*
 * Chooses whether an entity update saves to Redis or evicts it.
 */
package com.garneno.wotu.middleware.redisrps;

public enum EntityUpdateBehavior {
    UPDATE_REDIS,
    DELETE_REDIS;
}
