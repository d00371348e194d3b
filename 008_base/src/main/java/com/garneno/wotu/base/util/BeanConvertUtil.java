/*
 * Creates the target through its no-argument constructor, then copies each readable source
 * property onto the same-named writable target property.
 */
package com.garneno.wotu.base.util;

import org.springframework.beans.BeanUtils;

/**
 * 对象转换：按同名属性复制到目标类型的新实例
 */
public class BeanConvertUtil {

    public static <T> T convert(Object source, Class<T> targetClass) {
        T target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
