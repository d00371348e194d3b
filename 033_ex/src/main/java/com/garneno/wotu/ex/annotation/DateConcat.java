/*
 * Marks a field whose value is rewritten as a date string using the pattern from the chosen
 * DateType.
 */
package com.garneno.wotu.ex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 日期拼接注解
 * 
 */
@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DateConcat {

	DateType value() default DateType.START_DATE;
}
