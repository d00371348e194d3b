/*
 * Method annotation, kept at runtime for reflection, that marks a method whose arguments and
 * results are logged. value is a note, and type is the operation kind, NONE by default.
 */
package com.garneno.wotu.ex.annotation;

import com.garneno.wotu.ex.enums.OperationTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法入参出参日志
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EasyLog {
    String value() default "";

    OperationTypeEnum type() default OperationTypeEnum.NONE;
}
