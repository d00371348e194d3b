/*
 * Names, per field and at runtime, a method that turns codes from a join query into names.
 */
package com.garneno.wotu.data.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 针对联表查询编码自动转换成名称的注解
 * clazz             转义的方法所在class
 * className         转义的方法所在class的名称
 * methodName        转义的方法名
 * params            参数列表，这里配置的是字段名，而非字段的值
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LookupQuery {

    /**
     * The class is given either as clazz or as className, and both have defaults.
     */
    Class clazz() default Object.class;
    String className() default "";
    String methodName();
    String[] params();

}
