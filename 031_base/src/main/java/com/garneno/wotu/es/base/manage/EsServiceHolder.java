/*
 * Looks up IEsSearchService beans by bean name; Spring fills handlerMap with every such bean,
 * keyed by name.
 */
package com.garneno.wotu.es.base.manage;

import com.garneno.wotu.es.base.IEsSearchService;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@ConditionalOnProperty(value = "jzt.es.address")
@Component("baseEsServiceHolder")
public class EsServiceHolder {

    @Autowired(required = false)
    private Map<String, IEsSearchService> handlerMap;

    public IEsSearchService getSearchService(String beanName) {

        // Optional injection leaves the map null when no such bean exists, and then every lookup
        // returns null.
        if (MapUtils.isNotEmpty(handlerMap)) {
            return handlerMap.get(beanName);
        }
        return null;
    }
}
