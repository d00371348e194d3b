package com.garneno.wotu.security.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 如果在方法上声明这个注解，将不再拦截这个方法
 */
@Target({ElementType.METHOD, ElementType.TYPE}) // 可用在方法名上
@Retention(RetentionPolicy.RUNTIME)  // 运行时有效
public @interface IgnoreAuth {
}
