/*
 * Dubbo router that keeps only the provider invokers whose URL parameter invokeTag equals the tag
 * in DubboProperties.invokerTagStr, which is read again on each route call. With no tag set, or no
 * provider matching it, the full list is returned unchanged.
 */
package com.garneno.wotu.rpc.dubbo.router;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.cluster.Router;
import com.garneno.wotu.rpc.dubbo.DubboProperties;

import java.util.ArrayList;
import java.util.List;

public class InvokeTagRouter implements Router {

    private final URL url;

    public InvokeTagRouter(URL url) {
        // Dubbo's addParameter returns a new URL, so the runtime flag must be kept from its
        // result.
        this.url = url.addParameter("runtime", "true");

    }

    @Override
    public URL getUrl() {
        return this.url;
    }

    @Override
    public <T> List<Invoker<T>> route(List<Invoker<T>> invokers, URL url, Invocation invocation) throws RpcException {

        String curTag = DubboProperties.invokerTagStr;
        System.out.println(invocation.getMethodName());

        if (curTag == null || curTag.equals("")) {
            return invokers;
        }

        List<Invoker<T>> result = new ArrayList<Invoker<T>>();
        String invokeTag;
        for (Invoker<T> invoker : invokers) {
            invokeTag = invoker.getUrl().getParameter("invokeTag");
            // Example: with tag "gray" and providers tagged gray, blue and untagged, only the gray
            // one is kept. With tag "red", none match, so all three are returned.
            if (invokeTag != null && curTag.equals(invokeTag)) {
                result.add(invoker);
            }
        }
        // No invoker carries the current tag: fall back to all invokers
        if (result.isEmpty()) {
            return invokers;
        }
        return result;
    }

    @Override
    public int compareTo(Router router) {
        // Returning 0 ranks this router equal to every other router.
        return 0;
    }
}
