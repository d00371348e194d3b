/*
 * Checks two parts of the auth core: that AuthTokenContext keeps its values per thread, and that
 * DefaultDubboGenericServiceCache keys references by provider fields, so the first reference
 * stored for a key is kept.
 */
package com.garneno.wotu.auth.core.context;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.auth.core.client.DefaultDubboGenericServiceCache;
import com.garneno.wotu.auth.core.model.SaleEmployeeDTO;
import com.garneno.wotu.auth.core.route.DubboRoute;

import java.util.concurrent.CompletableFuture;

import com.alibaba.dubbo.config.spring.ReferenceBean;
import com.alibaba.dubbo.rpc.service.GenericService;
import org.junit.jupiter.api.Test;

class AuthTokenContextTest extends ApplicationTest {

    @Test
    void eachThreadSeesOnlyItsOwnAccount() throws Exception {
        AuthTokenContext.get().setTokenPlatformClientType("SALE");
        AuthTokenContext.get().setSaleEmployeeDTO(SaleEmployeeDTO.builder().employeeId(5L).build());
        assertThat(AuthTokenContext.getTokenPlatformClientType()).isEqualTo("SALE");
        assertThat(AuthTokenContext.getSaleEmployeeDTO().getEmployeeId()).isEqualTo(5L);
        // supplyAsync runs on a pool thread, which sees no employee because the values set above
        // belong to the test thread only.
        assertThat(CompletableFuture.supplyAsync(AuthTokenContext::getSaleEmployeeDTO).get()).isNull();
    }

    @Test
    void genericReferencesAreCachedPerProviderFirstOneWins() {
        DefaultDubboGenericServiceCache cache = new DefaultDubboGenericServiceCache();
        DubboRoute.DubboProvider provider = new DubboRoute.DubboProvider();
        provider.setInterfaceName("com.example.Orders");
        DubboRoute.DubboProvider same = new DubboRoute.DubboProvider();
        same.setInterfaceName("com.example.Orders");
        ReferenceBean<GenericService> first = new ReferenceBean<>();
        // put returns the previous entry, so null here means this is the first insert for this
        // key.
        assertThat(cache.put(provider, first)).isNull();
        // A second provider object with the same interface name maps to the same key, so put keeps
        // the first reference and returns it.
        assertThat(cache.put(same, new ReferenceBean<>())).isSameAs(first);
        assertThat(cache.get(same)).isSameAs(first);
        // Setting a version changes the key, so the same object now misses; this shows the version
        // is part of the key.
        same.setVersion("2.0");
        assertThat(cache.get(same)).isNull();
    }
}
