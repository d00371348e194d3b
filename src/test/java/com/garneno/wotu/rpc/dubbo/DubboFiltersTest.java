/*
 * Exercises the Dubbo extensions over the injvm protocol. A user id attached on the caller's
 * RpcContext becomes the provider's current user for that one call. The invokeTagRouterFactory
 * router picks providers by matching the invokeTag URL parameter against
 * DubboProperties.invokerTagStr.
 */
package com.garneno.wotu.rpc.dubbo;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Protocol;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcInvocation;
import com.alibaba.dubbo.rpc.cluster.Router;
import com.alibaba.dubbo.rpc.cluster.RouterFactory;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.base.context.UserContext;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

class DubboFiltersTest extends ApplicationTest {

    @Autowired
    ApplicationContext context;

    @Test
    void theProviderRunsTheCallForTheAttachedUserOnly() {
        EchoService echo = EchoService.refer(context);
        RpcContext.getContext().setAttachment("userId", "7");
        assertThat(echo.user().getData()).isEqualTo(7L);
        // The id is set only on the provider side of the call: the caller's UserContext stays
        // empty, and a second call without a new attachment runs for no user.
        assertThat(UserContext.getUser()).isNull();
        assertThat(echo.user().getData()).isNull();
    }

    @Test
    void theTagRouterKeepsTheTaggedProvidersOrAllWhenNoneMatches() {
        Protocol injvm = ExtensionLoader.getExtensionLoader(Protocol.class).getExtension("injvm");
        // Two invokers that differ only in their invokeTag parameter, blue and green.
        List<Invoker<EchoService>> invokers = Stream.of("blue", "green")
                .map(tag -> injvm.refer(EchoService.class, URL.valueOf("injvm://127.0.0.1/" + EchoService.class.getName() + "?invokeTag=" + tag)))
                .collect(Collectors.toList());
        URL url = invokers.get(0).getUrl();
        Router router = ExtensionLoader.getExtensionLoader(RouterFactory.class).getExtension("invokeTagRouterFactory").getRouter(url);
        RpcInvocation invocation = new RpcInvocation("user", new Class<?>[0], new Object[0]);
        try {
            DubboProperties.invokerTagStr = "green";
            assertThat(router.route(invokers, url, invocation)).extracting(i -> i.getUrl().getParameter("invokeTag")).containsExactly("green");
            DubboProperties.invokerTagStr = "red";
            // With no provider tagged red, the router returns both invokers instead of none.
            assertThat(router.route(invokers, url, invocation)).hasSize(2);
        } finally {
            // The tag is a static field, so it is reset for the tests that follow.
            DubboProperties.invokerTagStr = null;
        }
    }
}
