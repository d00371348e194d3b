/*
 * Supplies a Feign fallback by logging the failure through FallBackRecord and then returning the
 * container bean whose class is this factory's type argument. Reflection walks up the subclass's
 * generic superclass chain to find that argument, at most three generations. If none is found, the
 * fallback is null.
 */
package com.garneno.wotu.rpc.cloud.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.context.ApplicationContext;

/**
 * cloud 基础回退工厂，回退时从容器中获取泛型类型对应的 Bean，请根据具体业务要求覆盖现有功能
 */
public abstract class BaseFallbackFactory<T> implements FallbackFactory<T> {

    private static final Logger log = LoggerFactory.getLogger(BaseFallbackFactory.class);
    @Autowired
    private ApplicationContext context;

    @Override
    public T create(Throwable cause) {

        FallBackRecord.recordFeignException(cause,log);
        return createInstance(context);
    }

    @SuppressWarnings("unchecked")
    private T createInstance(ApplicationContext context) {

        // For MyFactory extends BaseFallbackFactory<UserApi>, this yields UserApi.class and
        // getBean returns the UserApi bean.
        Class<T> classT = this.getSuperClassGenericType(this.getClass());
        if (classT == null) {
            return null;
        }
        return context.getBean(classT);
    }

    /**
     * 通过反射, 获得Class定义中声明的父类的泛型参数的实际类型
     *
     * @param clazz 类
     * @return Class 的泛型类型
     */
    private Class getSuperClassGenericType(Class clazz) throws IndexOutOfBoundsException {

        // Only the first type argument is read.
        int index = 0;
        // 子类和父类相差几代的深度极限，默认为 3
        int deepLimit = 3;
        // 子类和父类相差的深度
        int deepIndex = 1;
        // 默认情况下，返回一个子类的 Type 实例，如果该类带有泛型参数，那么获取的则是包含泛型具体类型的 ParameterizedType 实例
        Type genType = clazz.getGenericSuperclass();
        // 如果该类存在父类深度合法，并且带有泛型参数化类型，则进行往复获取
        while (!(genType instanceof ParameterizedType)) {
            // Counting generations: for C extends B extends A extends BaseFallbackFactory<Foo>,
            // deepIndex reaches 3 at A and Foo is found. One more level below C would reach 4,
            // which gives up.
            deepIndex += 1;
            // 获取父类，用于往复查找
            clazz = clazz.getSuperclass();
            // 合法性判断，深度小于 3（可自定义）
            if (deepIndex > deepLimit || clazz == null) {
                // 如果超过 3 代仍未在泛型上声明参数化类型，则进行日志输出
                log.error("can not find parameterized type of this class:" + clazz);
                return null;
            }
            genType = clazz.getGenericSuperclass();
        }
        // 根据 Type 实例返回泛型类型数组
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        if (index >= params.length) {
            return Object.class;
        }
        // A type variable or a nested generic argument such as List<String> is not a Class, so
        // Object.class is returned instead.
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }

        return (Class) params[index];
    }

}
