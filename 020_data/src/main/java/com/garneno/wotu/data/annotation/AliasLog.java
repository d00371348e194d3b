/*
 * Deprecated runtime field annotation that gives a field an alias name.
 */
package com.garneno.wotu.data.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段别名
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Deprecated
public @interface AliasLog {
    /**
     * Has a default, so it may be left out.
     */
    String aliasFieldName() default "";
}
