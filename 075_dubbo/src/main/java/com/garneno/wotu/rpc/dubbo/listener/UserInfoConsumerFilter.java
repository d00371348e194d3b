/*
 * Dubbo filter that runs on the consumer side of every call and hands each invocation to the next
 * invoker without reading or changing anything.
 */
package com.garneno.wotu.rpc.dubbo.listener;

import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dubbo 消费侧过滤器
 *
 */
@Activate(group = "consumer")
public class UserInfoConsumerFilter implements Filter{

    private static final Logger log = LoggerFactory.getLogger(UserInfoConsumerFilter.class);

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        // The result, or any RpcException, from the invoker passes back to the caller unchanged.
        return invoker.invoke(invocation);
    }
}
