/*
 * Names the five core Redis data types: string, hash, list, set and sorted set.
 */
package com.garneno.wotu.ex.redis.cache;

public enum RedisDataTypeEnum {
    STRING,
    HASH,
    LIST,
    SET,
    ZSET;
}
