/*
 * Dubbo router factory, marked with Activate, that builds a new InvokeTagRouter for each URL it
 * receives.
 */
package com.garneno.wotu.rpc.dubbo.router;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.cluster.Router;
import com.alibaba.dubbo.rpc.cluster.RouterFactory;

@Activate("invokeTagRouterFactory")
public class InvokeTagRouterFactory implements RouterFactory {

    @Override
    public Router getRouter(URL url) {
        return new InvokeTagRouter(url);
    }
}
