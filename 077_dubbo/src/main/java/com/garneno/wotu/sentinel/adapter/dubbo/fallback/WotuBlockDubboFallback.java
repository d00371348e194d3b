/*
 * Answers a blocked Dubbo call with a failed response value when the interface method returns
 * SingleResponse or MultiResponse, and otherwise uses the parent's exception result. handle finds
 * the method by reflection from the invocation's name and parameter types, then buildDubboResponse
 * fills in the error code and message.
 */
package com.garneno.wotu.sentinel.adapter.dubbo.fallback;

import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcResult;
import com.alibaba.cola.dto.MultiResponse;
import com.alibaba.cola.dto.Response;
import com.alibaba.cola.dto.SingleResponse;
import com.alibaba.csp.sentinel.log.RecordLog;
import com.alibaba.csp.sentinel.slots.block.BlockException;

import java.lang.reflect.Method;

public class WotuBlockDubboFallback extends DefaultDubboFallback{
    private static final String DUBBO_BLOCK_CODE = "429";
    private static final String DUBBO_BLOCK_MSG = "您已被限流";

    @Override
    public Result handle(Invoker<?> invoker, Invocation invocation,BlockException e) {
        Class<?> dubboInterface = invoker.getInterface();
        try {
            // getDeclaredMethod throws NoSuchMethodException rather than returning null, so a
            // failed lookup goes through the catch to the parent's exception result.
            Method method = dubboInterface.getDeclaredMethod(invocation.getMethodName(),invocation.getParameterTypes());
            if(method != null){
                Class<?> retType = method.getReturnType();
                // Only these exact types match, so a method returning a subclass of either still
                // gets the exception result.
                if(retType!=null && (retType == SingleResponse.class || retType == MultiResponse.class)){
                    RpcResult result = new RpcResult();
                    result.setValue(buildDubboResponse(retType));
                    return result;
                }
            }
        }catch (Exception ex){
            RecordLog.info("获取dubbo接口方法异常",ex);
        }
        return super.handle(invoker, invocation, e);
    }

    private <T> T buildDubboResponse(Class<T> type){
        Object o;

        if(type == SingleResponse.class){
            o =new SingleResponse();
        }else{
            o = new MultiResponse();
        }
        ((Response)o).setSuccess(false);
        ((Response)o).setErrCode(DUBBO_BLOCK_CODE);
        ((Response)o).setErrMessage(DUBBO_BLOCK_MSG);
        return (T)o;
    }
}
