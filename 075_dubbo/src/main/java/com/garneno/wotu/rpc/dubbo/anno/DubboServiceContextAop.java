package com.garneno.wotu.rpc.dubbo.anno;

import com.garneno.wotu.rpc.dubbo.config.IdentityVerification;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class DubboServiceContextAop {
    private static final Logger log = LoggerFactory.getLogger(DubboServiceContextAop.class);
    @Autowired
    private IdentityVerification identityVerification;

    /**
     * Matches every method of any class in a "controller" package at any depth below
     * com.garneno.zhcai.
     */
    @Pointcut("execution(* com.garneno.zhcai..controller.*.*(..))")
    public void serviceApi() {
        System.out.println("serviceApi.......");
    }

    /**
     * Runs before each matched method; an exception thrown here stops that method from running.
     */
    @Before("serviceApi()")
    public  void  dubboContext(JoinPoint jp){
        // The token may be null, and that case is logged separately.
        String token = identityVerification.currentToken();
        // the token value itself is not written to the log
        log.info("token:"+(token == null ? "null" : "***"));
    }
}
