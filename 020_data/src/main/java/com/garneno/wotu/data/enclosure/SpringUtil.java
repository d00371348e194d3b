/*
 * Once registered as a bean, Spring hands this class the ApplicationContext, which it keeps in a
 * static field so static code can fetch beans by name, by type or by both.
 */
package com.garneno.wotu.data.enclosure;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring 容器持有者：注册为 bean 后，静态方法可按类型或名称取 bean
 */
public class SpringUtil implements ApplicationContextAware {
    /**
     * Null until Spring calls setApplicationContext; any getBean before that throws
     * NullPointerException.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static <T> T getBean(String name, Class<T> clazz) {
        return applicationContext.getBean(name, clazz);
    }
}
