/*
 * Turns a Sentinel block into a Dubbo result that carries an exception instead of a value, so the
 * caller sees the blocked call as an RPC failure.
 */
package com.garneno.wotu.sentinel.adapter.dubbo.fallback;

import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcResult;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.slots.block.SentinelRpcException;

/**
 * 默认的BlockException处理
 */
public class DefaultDubboFallback implements DubboFallback {

    @Override
    public Result handle(Invoker<?> invoker, Invocation invocation, BlockException ex) {
        RpcResult result = new RpcResult();
        // The block exception is wrapped as the cause of a SentinelRpcException.
        result.setException(new SentinelRpcException(ex.toRuntimeException()));
        return result;
    }
}
