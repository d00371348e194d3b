package com.garneno.wotu.l2cache.config;

import com.garneno.wotu.l2cache.redisTemplate.configuration.WotuRedisTemplateConfiguration;
import com.github.xiaolyuh.cache.config.LayeringCacheAutoConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Annotation to enable a MultiLevel caching mechanism
 * <p>
 * WotuRedisTemplateConfiguration comes first, so its RedisTemplateClient is registered before
 * LayeringCacheAutoConfig checks for a RedisClient of its own.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(value = {WotuRedisTemplateConfiguration.class, LayeringCacheAutoConfig.class})
public @interface EnableL2Cache {
}
