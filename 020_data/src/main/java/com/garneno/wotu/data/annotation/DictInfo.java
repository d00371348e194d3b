package com.garneno.wotu.data.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字典转换注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DictInfo {
    /**
     *调用DAO类的bean对象
     */
    String dataBaseRepositoryName();

    /**
     * 字典表中的字典编码字段 如：dictcode
     */
    String dictCodeColumnName() default "dictcode";

    /**
     * 字典表中的字典编码字段的值
     */
    String dictCodeValue();

    /**
     * 字典表中的字典项Code字段名 如：dictitemcode
     */
    String dictItemCodeColumnName() default "dictitemcode";

    /**
     * 注解字段查找的字段值
     */
    String dictItemNamePropertyName();

    /**
     * 转换后set到上级字段的属性
     */
    String codePropertyName() ;
}
