/*
 * Runtime-retained descriptive annotation that can mark types, constructors, methods, parameters,
 * fields, annotation types and local variables, so its values can be read by reflection.
 */
package com.garneno.wotu.bpm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE,
        ElementType.CONSTRUCTOR,
        ElementType.METHOD,
        ElementType.PARAMETER,
        ElementType.FIELD,
        ElementType.ANNOTATION_TYPE,
        ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BpmComponentDescription {

  String author() default "";

  // The only element without a default, so every use must supply it.
  String description();

  String catalog() default "";

  String startId() default "";

  boolean isRequire() default false;

  boolean isUnique() default false;

  boolean isDebug() default false;
}
