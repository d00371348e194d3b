/*
 * Runtime marker for a field: EsManager.getIndex uses the first annotated field holding a non-null
 * Date to pick the monthly index for each object.
 */
package com.garneno.wotu.es.base.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface EsIndexTime {
}
