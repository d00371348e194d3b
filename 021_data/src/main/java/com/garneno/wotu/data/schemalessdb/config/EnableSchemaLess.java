/*
 * Marks a configuration class so Spring imports SchemaLessAutoConfiguration and registers its
 * SchemaLessTemplate bean.
 */
package com.garneno.wotu.data.schemalessdb.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(SchemaLessAutoConfiguration.class)
public @interface EnableSchemaLess {
}
