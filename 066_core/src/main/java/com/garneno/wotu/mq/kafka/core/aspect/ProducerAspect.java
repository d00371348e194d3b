/*
 * After a public method of any class whose name ends in Controller returns normally, collects the
 * Kafka producer payloads carried by its result and sends each one. A result is either such a
 * payload entity itself or a Model wrapping one in its data; anything else sends nothing.
 */
package com.garneno.wotu.mq.kafka.core.aspect;

import com.garneno.wotu.mq.kafka.core.entity.IKafkaProducerPayloadEntity;
import com.garneno.wotu.mq.kafka.core.vo.KafkaProducerPayload;
import com.garneno.wotu.mvc.Model;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

@Component
@Aspect
@Order
public class ProducerAspect {
    /**
     * Kept as a string so this aspect needs no compile-time dependency on the BPM module.
     */
    private static final String BPM_START = "com.garneno.wotu.camunda.bpm.annotation.BpmStart";

    /**
     * Runs only after a normal return, so a controller that throws sends nothing.
     */
    @AfterReturning(pointcut = "execution(public * *..*Controller.*(..))", returning = "result")
    public void send(JoinPoint joinPoint, Object result) throws ClassNotFoundException {
        MethodSignature ms = (MethodSignature) joinPoint.getSignature();
        // The annotation class is loaded by name, and only where it is on the classpath.
        Method method = ms.getMethod();

        // Controller methods marked with BpmStart are skipped here
        if(ClassUtils.isPresent(BPM_START, null) && method.isAnnotationPresent((Class<? extends Annotation>) Class.forName(BPM_START))) {
            return;
        }
        // A Model is unwrapped one level; only its data is checked for payloads.
        if (result instanceof Model) {
            Object obj = ((Model) result).getData();
            if (obj instanceof IKafkaProducerPayloadEntity) {
                for (KafkaProducerPayload payload : ((IKafkaProducerPayloadEntity) obj).getKafkaProducerPayloads()) {
                    payload.send();
                }
            }
        } else {
            if (result instanceof IKafkaProducerPayloadEntity) {
                for (KafkaProducerPayload payload : ((IKafkaProducerPayloadEntity) result).getKafkaProducerPayloads()) {
                    payload.send();
                }
            }
        }
    }


}
