/*
 * Caches Dubbo generic-service references in a concurrent map keyed by each provider's toString()
 * text.
 */
package com.garneno.wotu.auth.core.client;

import com.alibaba.dubbo.config.spring.ReferenceBean;
import com.alibaba.dubbo.rpc.service.GenericService;
import com.garneno.wotu.auth.core.route.DubboRoute;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：DefaultDubboGenericServiceCache
 *
 * @description: 默认的存取方式
 */
public class DefaultDubboGenericServiceCache implements DubboGenericServiceCache {

    private final ConcurrentHashMap<String, ReferenceBean<GenericService>> cache = new ConcurrentHashMap<>();

    @Override
    public ReferenceBean<GenericService> get(DubboRoute.DubboProvider dubboProvider) {
        // Returns null when nothing is stored under that key.
        return cache.get(dubboProvider.toString());
    }

    @Override
    public ReferenceBean<GenericService> put(DubboRoute.DubboProvider dubboProvider, ReferenceBean<GenericService> referenceBean){
        // The first bean stored for a key wins: null means this bean was stored, otherwise the
        // existing bean comes back and this one is dropped.
        return cache.putIfAbsent(dubboProvider.toString(),referenceBean);
    }
}
