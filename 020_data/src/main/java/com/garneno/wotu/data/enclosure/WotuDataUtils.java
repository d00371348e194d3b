/*
 * Static helpers for entity reflection and mapper lookup. Field searches walk from the object's
 * own class up the superclass chain, stopping before Object; the mapper is the bean named by the
 * class's MapperBean annotation, fetched through SpringUtil.
 */
package com.garneno.wotu.data.enclosure;

import com.garneno.wotu.data.annotation.MapperBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 实体反射与 mapper 查找工具
 */
public class WotuDataUtils {

    /**
     * 实体类及其父类声明的全部字段，子类在前
     */
    public static List<Field> getAllFieldListByObj(Object obj) {
        List<Field> fieldList = new ArrayList<>();
        // Subclass fields come first, so getFieldByName finds a subclass field before a same-named
        // one it hides; getDeclaredFields also returns private and static fields.
        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            fieldList.addAll(Arrays.asList(clazz.getDeclaredFields()));
        }
        return fieldList;
    }

    /**
     * 按属性名取字段，找不到时返回 null
     */
    public static Field getFieldByName(String fieldName, Object obj) {
        for (Field field : getAllFieldListByObj(obj)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * 实体对象对应的 mapper：由实体类上的 @MapperBean 指定 bean 名称
     */
    public static DataBaseMapper getMapperByObject(Object obj) {
        return getMapperByClazz(obj.getClass());
    }

    public static DataBaseMapper getMapperByClazz(Class<?> clazz) {
        MapperBean mapperBean = clazz.getAnnotation(MapperBean.class);
        if (mapperBean == null) {
            throw new RuntimeException(String.format("未指定MapperBean属性。className：%s", clazz.getName()));
        }
        // Throws if no bean has that name or it is not a DataBaseMapper, and needs SpringUtil's
        // context to be set.
        return SpringUtil.getBean(mapperBean.value(), DataBaseMapper.class);
    }
}
