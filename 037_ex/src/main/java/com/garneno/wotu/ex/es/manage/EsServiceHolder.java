/*
 * Builds a lookup of every IEsSearchService bean in the Spring context, keyed by the bean's
 * runtime class name, so callers can fetch an implementation by class name. Spring injects the
 * context, then calls afterPropertiesSet once to fill handlerMap; getSearchService only reads that
 * map afterwards.
 */
package com.garneno.wotu.ex.es.manage;

import com.garneno.wotu.es.base.IEsSearchService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * 获取类名与类对象的映射，将其set到handlerMap
 * 因为实现了InitializingBean接口，则在初始化该类之后会再执行一次afterPropertiesSet()
 *
 */
public class EsServiceHolder implements InitializingBean {
    /**
     * Keys are fully qualified class names, not bean names, so two beans of the same class leave
     * only the one put last.
     */
    private Map<String, IEsSearchService> handlerMap = new HashMap<>();

    /**
     * Spring上下文对象
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * 获取搜索引擎服务
     *
     * @param beanName 实现类的全名
     * @return 对应的服务实例，没有则为null
     */
    public IEsSearchService getSearchService(String beanName) {
        // An empty map, as when no implementation exists, and a name that is not a key both give
        // null.
        if (MapUtils.isNotEmpty(handlerMap)) {
            return handlerMap.get(beanName);
        }
        return null;
    }
    
    /**
     * 把IEsSearchService接口的实现类的全名字和该类的实例映射根据放进map中
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // 获取到实现IEsSearchService接口的类对象
        Map<String, IEsSearchService> beanMap = applicationContext.getBeansOfType(IEsSearchService.class);
        // 有实现类，构建实现类具有的方法的映射map
        if (null != beanMap && !beanMap.isEmpty()) {
            for (Map.Entry<String, IEsSearchService> entry : beanMap.entrySet()) {
                // The key comes from the instance's class, not from entry.getKey(), which is the
                // bean name.
                handlerMap.put(entry.getValue().getClass().getName(), entry.getValue());
            }
        }
    }
}
