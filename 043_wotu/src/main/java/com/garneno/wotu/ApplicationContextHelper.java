package com.garneno.wotu;

import java.beans.Introspector;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Static access to the Spring {@link ApplicationContext} for code that is not itself a bean.
 * Lookups return null while the context is not yet set or when no matching bean exists.
 */
@Component
public class ApplicationContextHelper implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ApplicationContextHelper.context = applicationContext;
    }

    /**
     * Returns the bean of the given type, or null if there is none. When several beans match and
     * none is primary, the one registered under the type's default bean name (for example
     * "requestMappingHandlerMapping") is returned if present.
     */
    public static <T> T getBean(Class<T> type) {
        if (context == null) {
            return null;
        }
        try {
            return context.getBean(type);
        } catch (NoUniqueBeanDefinitionException e) {
            Map<String, T> beans = context.getBeansOfType(type);
            T bean = beans.get(Introspector.decapitalize(type.getSimpleName()));
            if (bean == null) {
                throw e;
            }
            return bean;
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }

    /**
     * Returns the bean with the given name and type, or null if there is no bean of that name.
     */
    public static <T> T getBean(String name, Class<T> type) {
        if (context == null) {
            return null;
        }
        try {
            return context.getBean(name, type);
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }
}
