/*
 * Names the bean class and method that serve as the cache lookup; parameters lists, in lookup
 * order, the argument names of the annotated method to pass on.
 */
package com.garneno.wotu.middleware.redisrps;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用此注解的方法，将会自动获取缓存在Redis中的TEntity数据，若不存在，则执行原方法读取后再写入Redis中
 */
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedisQuery {
    Class clazz();
    String method();
    String[] parameters();
}
