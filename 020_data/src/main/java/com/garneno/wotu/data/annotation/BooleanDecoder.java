/*
 * Sets, per field, the labels shown for true and false.
 */
package com.garneno.wotu.data.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Boolean映射是或否的注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BooleanDecoder {

	/**
	 * Override this in the annotation to change the label for true.
	 */
	String trueStr() default "是";

	String falseStr() default "否";
}
