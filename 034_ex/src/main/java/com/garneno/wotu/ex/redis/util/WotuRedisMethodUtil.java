/*
 * A thin wrapper over StringRedisTemplate's value operations: each method turns its value into
 * text with Conv.asString and passes the call straight to Redis, returning the template's answer.
 */
package com.garneno.wotu.ex.redis.util;

import com.garneno.wotu.Conv;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis calls used by the business locks. Values are stored as strings, so a counter set here
 * can be raised with incrBy.
 */
@Component
public class WotuRedisMethodUtil {
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * Writes only when the key is absent, with the expiry set in the same call; TRUE means this
     * caller took the key, FALSE that it already existed.
     */
    public Boolean setIfAbsent(String key, Object value, long timeout, TimeUnit unit) {
        return stringRedisTemplate.opsForValue().setIfAbsent(key, Conv.asString(value), timeout, unit);
    }

    public void setEx(String key, Object value, long timeout, TimeUnit unit) {
        stringRedisTemplate.opsForValue().set(key, Conv.asString(value), timeout, unit);
    }

    /**
     * Returns the stored string, or null when the key is missing or has expired.
     */
    public Object get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    /**
     * A missing key counts from 0, so incrBy(k, 5) on a new key gives 5; Redis refuses the call
     * when the stored text is not an integer.
     */
    public Long incrBy(String key, long delta) {
        return stringRedisTemplate.opsForValue().increment(key, delta);
    }

    public Boolean delete(String key) {
        return stringRedisTemplate.delete(key);
    }
}
