/*
 * Exception carrying a single error message, passed unchanged to BaseException.
 */
package com.garneno.wotu.rpc.dubbo.exception;

import com.alibaba.cola.exception.BaseException;

public class RpcParamException extends BaseException {

    public RpcParamException(String error) {
        super(error);
    }
}
