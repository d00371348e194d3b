/*
 * Loads a Sentinel flow rule that lets no call to EchoService through, then checks how the Dubbo
 * adapter's fallback answers. A method returning SingleResponse gets a failed response with code
 * 429, while a method returning String throws SentinelRpcException. Once the rules are cleared,
 * both methods work again.
 */
package com.garneno.wotu.sentinel.adapter.dubbo.fallback;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.cola.dto.SingleResponse;
import com.alibaba.csp.sentinel.adapter.dubbo.DubboAdapterGlobalConfig;
import com.alibaba.csp.sentinel.slots.block.SentinelRpcException;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.csp.sentinel.util.StringUtil;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.rpc.dubbo.EchoService;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

class BlockFallbackTest extends ApplicationTest {

    @Autowired
    ApplicationContext context;

    @Test
    void aBlockedCallAnswersRateLimitedOrFailsByItsReturnType() {
        EchoService echo = EchoService.refer(context);
        String prefix = DubboAdapterGlobalConfig.getDubboProviderPrefix();
        // The rule's resource is the interface name behind the adapter's provider prefix, or the
        // bare name when the prefix is blank.
        FlowRule rule = new FlowRule((StringUtil.isBlank(prefix) ? "" : prefix) + EchoService.class.getName());
        // A count of zero blocks every call.
        rule.setCount(0);
        FlowRuleManager.loadRules(Collections.singletonList(rule));
        try {
            SingleResponse<Long> blocked = echo.user();
            assertThat(blocked.isSuccess()).isFalse();
            assertThat(blocked.getErrCode()).isEqualTo("429");
            assertThat(blocked.getErrMessage()).isEqualTo("您已被限流");
            assertThatThrownBy(echo::name).isInstanceOf(SentinelRpcException.class);
        } finally {
            // Cleared in finally so the blocking rule cannot leak into other tests.
            FlowRuleManager.loadRules(Collections.emptyList());
        }
        assertThat(echo.user().isSuccess()).isTrue();
        assertThat(echo.name()).isEqualTo("echo");
    }
}
