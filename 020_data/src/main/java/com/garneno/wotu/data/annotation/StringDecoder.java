package com.garneno.wotu.data.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字符串格式化注解，主要是用来解码的
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StringDecoder {

	/**
	 * 例如 'yyyy-MM-dd HH:mm:ss'
	 */
	String formatStr() default "";

	/**
	 * 参与格式化的本类属性名
	 */
	String[] fieldNames() default "";

}
