/*
 * Marks a field at runtime with a free-form extra log text.
 */
package com.garneno.wotu.data.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义附加的扩展日志，value可以自由定义
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AdditionalLog {
    /**
     * Has no default, so every use must supply it.
     */
    String value();
}
