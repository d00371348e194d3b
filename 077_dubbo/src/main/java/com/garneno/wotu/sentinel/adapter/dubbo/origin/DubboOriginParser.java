/*
 * Contract for deriving an origin string from a Dubbo invoker and invocation.
 */
package com.garneno.wotu.sentinel.adapter.dubbo.origin;

import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;

public interface DubboOriginParser {
    String parse(Invoker<?> invoker, Invocation invocation);
}
