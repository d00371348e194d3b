package com.garneno.wotu.mq.kafka.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 结合此注解和{@linkplain com.garneno.wotu.mq.kafka.core.aspect.ConsumerAspect}用来实现接口的幂等性。<br>
 * 请标注在方法上并且参数必须为{@linkplain com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport}对象
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface ConsumerMethod {
}
