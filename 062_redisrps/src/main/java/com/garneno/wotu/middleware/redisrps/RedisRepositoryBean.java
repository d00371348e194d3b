/*
 * Marks an entity class whose Redis copy follows database changes; together with @RedisHash it
 * enables both the listener and the query aspect.
 */
package com.garneno.wotu.middleware.redisrps;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用此标签标识的实体，将会自动维护
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedisRepositoryBean {
    // Bean name of the entity's RedisRepository.
    String value();
    // 当实体更新时，是更新Redis数据，还是从Redis中删除数据
    EntityUpdateBehavior entityUpdateBehavior() default EntityUpdateBehavior.UPDATE_REDIS;
}
