/*
 * Copies same-named bean properties from source to target through Spring's
 * BeanUtils.copyProperties.
 */
package com.garneno.wotu.jdbc.utils;

import org.springframework.beans.BeanUtils;

/**
 * 对象属性复制
 */
public class BeanMapper {

    /**
     * 把 source 的同名属性复制到 target
     */
    public static void copy(Object source, Object target) {
        BeanUtils.copyProperties(source, target);
    }
}
