/*
 * Spring auto-configuration that, when the Jaeger tracer class is on the classpath, no other
 * Tracer bean exists and the Jaeger enabled property is absent or "true", registers an AspectJ
 * around-advice for methods of types annotated with WotuTrace. The advice builds a span named
 * after the target class and method, with component, class and method tags. For KafkaListener
 * methods it adds a follows_from reference to the context extracted from the first ConsumerRecord
 * argument's headers. The span is active while the method runs, is marked as an error on any
 * throwable, and is finished afterwards; with no Tracer the method runs untraced.
 */
package com.garneno.wotu.opentracing;

import io.jaegertracing.internal.JaegerTracer;
import io.opentracing.Scope;
import io.opentracing.Span;
import io.opentracing.SpanContext;
import io.opentracing.Tracer;
import io.opentracing.contrib.java.spring.jaeger.starter.JaegerConfigurationProperties;
import io.opentracing.contrib.kafka.TracingKafkaUtils;
import io.opentracing.contrib.spring.tracer.configuration.TracerAutoConfiguration;
import io.opentracing.log.Fields;
import io.opentracing.tag.Tags;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.kafka.annotation.KafkaListener;

@Configuration
@ConditionalOnClass(JaegerTracer.class)
@ConditionalOnMissingBean(Tracer.class)
@ConditionalOnProperty(value = "opentracing.jaeger.enabled",matchIfMissing = true,havingValue = "true")
@AutoConfigureBefore({
        TracerAutoConfiguration.class
})
@EnableConfigurationProperties({
        JaegerConfigurationProperties.class
})
public class WotuTraceAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(WotuTraceAutoConfiguration.class);

    static final String TAG_COMPONENT = "java";

    // Optional, so the context can start without a Tracer bean; the advice checks for null before
    // creating any span.
    @Autowired(required = false)
    @Lazy
    Tracer tracer;

    @Bean
    public TracingAspect pxTracingAspect(){
        return new TracingAspect();
    }

    @Aspect
    class TracingAspect{
        @Around(value = "@within(WotuTrace)")
        public Object pxTraceProcess(ProceedingJoinPoint pjp) throws Throwable {
            Span span = null;
            if (tracer != null){
                Signature signature = pjp.getSignature();
                MethodSignature methodSignature = null;
                // Join points that are not method executions proceed without a span.
                if (!(signature instanceof MethodSignature)){
                    return pjp.proceed();
                }
                methodSignature = (MethodSignature) pjp.getSignature();
                Tracer.SpanBuilder spanBuilder = null;
                // The runtime target class is used, so a subclass instance gives names like
                // "com.x.OrderImpl.handle" rather than the declaring type.
                String cls = pjp.getTarget().getClass().getName();
                String mName = signature.getName();
                spanBuilder = tracer.buildSpan(cls + "." + mName)
                        .withTag(Tags.COMPONENT.getKey(), TAG_COMPONENT)
                        .withTag("class",cls)
                        .withTag("method",mName);

                Method method = methodSignature.getMethod();
                KafkaListener annotation = method.getAnnotation(KafkaListener.class);
                // For Kafka listeners, link the span to the producer's context carried in the record headers
                if (annotation != null && pjp.getArgs().length > 0){
                    // Only the first ConsumerRecord argument is considered; the loop breaks there
                    // even when its headers carry no span context.
                    for (Object arg : pjp.getArgs()) {
                        if (arg instanceof ConsumerRecord<?,?>){
                            ConsumerRecord<?, ?> consumerRecord = (ConsumerRecord<?,?>) arg;
                            SpanContext parentContext = TracingKafkaUtils.extractSpanContext(consumerRecord.headers(), tracer);
                            if (parentContext != null){
                                // A follows_from reference links the span to the producer side
                                // without making it a child of it.
                                spanBuilder.addReference("follows_from",parentContext);
                            }
                            break;
                        }
                    }
                }
                span = spanBuilder.start();
            }
            Scope scope = null;
            try {
                if (tracer != null){
                    // Activating the span makes it current, so spans started inside the wrapped
                    // call become its children.
                    scope = tracer.activateSpan(span);
                }
                return pjp.proceed();
            } catch (Throwable t){

                if (span != null){
                    // The log map keeps the event key ahead of the error object.
                    Map<String, Object> exceptionLogs = new LinkedHashMap<>(2);
                    exceptionLogs.put(Fields.EVENT, Tags.ERROR.getKey());
                    exceptionLogs.put(Fields.ERROR_OBJECT, t);
                    span.log(exceptionLogs);
                    Tags.ERROR.set(span,true);
                }
                // The throwable is rethrown unchanged, so the caller sees the same failure as
                // without tracing.
                throw t;

            } finally {
                // Runs on both success and failure, so every started span is finished exactly
                // once.
                if (tracer != null && span != null){
                    span.finish();
                }
                // Scope stays null when no tracer exists, and the check skips closing it.
                if (scope != null){
                    scope.close();
                }
            }
        }
    }

}
