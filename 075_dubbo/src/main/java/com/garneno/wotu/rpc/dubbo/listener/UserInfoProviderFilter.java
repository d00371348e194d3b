/*
 * Dubbo filter on the provider side that reads a user id attached to the incoming call, sets it in
 * UserContext for the call's duration, then clears it.
 */
package com.garneno.wotu.rpc.dubbo.listener;

import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.garneno.wotu.base.context.UserContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dubbo 提供侧过滤器
 *
 */
@Activate(group = "provider")
public class UserInfoProviderFilter implements Filter{
    private static final Logger log = LoggerFactory.getLogger(UserInfoProviderFilter.class);

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        String userId = RpcContext.getContext().getAttachment("userId");
        // Calls with a missing or blank id run with UserContext left untouched.
        if (StringUtils.isBlank(userId)) {
            return invoker.invoke(invocation);
        }
        try {
            // A non-numeric id throws NumberFormatException here, so the service is never invoked.
            UserContext.setUser(Long.parseLong(userId));
            return invoker.invoke(invocation);
        }finally {
            // Runs after success, exception or a failed parse, so the user never outlasts this
            // invocation.
            UserContext.clear();
        }

    }
}
