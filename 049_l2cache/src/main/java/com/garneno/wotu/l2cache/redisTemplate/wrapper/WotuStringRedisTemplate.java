/*
 * A StringRedisTemplate subclass adding no members; it only gives a distinct type.
 */
package com.garneno.wotu.l2cache.redisTemplate.wrapper;

import org.springframework.data.redis.core.StringRedisTemplate;

public class WotuStringRedisTemplate extends StringRedisTemplate {
}
