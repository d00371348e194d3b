/*
 * Limits calls per method: at most count calls are allowed within the last period seconds.
 */
package com.garneno.wotu.ex.currentlimit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 限流 同一个方法； 一定周期内；限定值作为阀值利用 AOP 和 redis 实现接口的限流
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CurrentLimit {

    long period() default 60;

    long count() default 5;
}
