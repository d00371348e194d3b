/*
 * One shared instance of each Spring Data Redis serializer: strings as UTF-8 text, and any
 * Serializable object by JDK serialization.
 */
package com.garneno.wotu.l2cache.redisTemplate.wrapper;

import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * Serializers shared by the templates.
 */
public class GlobeSerializer {
    public static final StringRedisSerializer stringRedisSerializer = new StringRedisSerializer();
    public static final JdkSerializationRedisSerializer jdkSerializationRedisSerializer = new JdkSerializationRedisSerializer();
}
