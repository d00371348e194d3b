package com.garneno.wotu.rpc.dubbo.listener;

import com.alibaba.dubbo.rpc.Filter;

/**
 * Base of the provider filters that report on each call.
 */
public abstract class StaticsFilter implements Filter {
}
