/*
 * Runtime-visible marker with one required string value, placeable on types and on other
 * annotations, and included in generated Javadoc.
 */
package com.garneno.wotu.data.jpa.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
// 方便文档生成
public @interface RepositoryBean {
    String value();
}
