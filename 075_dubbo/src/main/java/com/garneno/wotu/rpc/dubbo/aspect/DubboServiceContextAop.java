package com.garneno.wotu.rpc.dubbo.aspect;

import com.garneno.wotu.rpc.dubbo.config.IdentityVerification;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Aspect
public class DubboServiceContextAop {
    private static final Logger log = LoggerFactory.getLogger(DubboServiceContextAop.class);

    @Autowired
    private IdentityVerification identityVerification;

    /**
     * Matches every method of classes directly inside any controller package, at any depth below
     * com.garneno.zhcai.
     */
    @Pointcut("execution(* com.garneno.zhcai..controller.*.*(..))")
    public void serviceApi() {
        System.out.println("serviceApi.......");
    }

    @Before("serviceApi()")
    public void dubboContext(JoinPoint jp){
        // Runs before each matched call, and only whether a token exists reaches the log.
        String token = identityVerification.currentToken();
        // the token value itself is kept out of the log
        log.info("token present:"+(token != null));
    }

}
