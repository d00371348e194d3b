/*
 * Contract for building the Dubbo Result returned in place of a call that Sentinel has blocked.
 */
package com.garneno.wotu.sentinel.adapter.dubbo.fallback;

import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.csp.sentinel.slots.block.BlockException;

/**
 * 异常处理接口
 */
public interface DubboFallback {

    Result handle(Invoker<?> invoker, Invocation invocation,BlockException ex);

}
