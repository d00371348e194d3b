/*
 * Gathers every IEsHighLevelSearchService bean from the Spring context once at startup and hands
 * them out by key.
 */
package com.garneno.wotu.ex.es.manage;

import com.garneno.wotu.ex.es.base.IEsHighLevelSearchService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class EsHighLevelServiceHolder implements InitializingBean {
    /**
     * Filled only in afterPropertiesSet and read afterwards, with no locking.
     */
    private Map<String, IEsHighLevelSearchService> handlerMap = new HashMap<>();
    @Autowired
    private ApplicationContext applicationContext;

    public IEsHighLevelSearchService getSearchService(String beanName) {
        // Returns null when no services were found or the key is absent.
        if (MapUtils.isNotEmpty(handlerMap)) {
            return handlerMap.get(beanName);
        }
        return null;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Map<String, IEsHighLevelSearchService> beanMap = applicationContext.getBeansOfType(IEsHighLevelSearchService.class);
        if (null == beanMap || beanMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, IEsHighLevelSearchService> entry : beanMap.entrySet()) {
            // The key is the fully qualified runtime class name, not the bean name; two beans of
            // the same class keep only the one put last.
            this.handlerMap.put(entry.getValue().getClass().getName(), entry.getValue());
        }
    }
}
