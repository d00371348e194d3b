package com.garneno.wotu.rpc.dubbo.exception;

/**
 * Carries only a message; this class adds no cause or code.
 */
public class RpcParamException extends BaseException {

    public RpcParamException(String error) {
        super(error);
    }
}
