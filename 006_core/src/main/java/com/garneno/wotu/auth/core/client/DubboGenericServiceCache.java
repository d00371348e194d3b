package com.garneno.wotu.auth.core.client;

import com.alibaba.dubbo.config.spring.ReferenceBean;
import com.alibaba.dubbo.rpc.service.GenericService;
import com.garneno.wotu.auth.core.route.DubboRoute;

/**
 * 描述：DubboGenericServiceCache
 *
 * @description: 泛化调用存储
 */
public interface DubboGenericServiceCache {
    /**
     * 获取泛化调用引用
     */
    public ReferenceBean<GenericService> get(DubboRoute.DubboProvider dubboProvider);

    /**
     * 存储泛化调用Service
     */
    public ReferenceBean<GenericService> put(DubboRoute.DubboProvider dubboProvider,ReferenceBean<GenericService> referenceBean);
}
