/*
 * Checks two tracing paths. The first is a web request that should put a "- testBaseGet" line in
 * the captured output. The second is a @WotuTrace class whose Kafka listener method runs through
 * the pxTracingAspect bean. For that path, a producer span's context is injected into a record's
 * headers, and the listener's span must follow from it within the same trace.
 */
package com.garneno.wotu.opentracing;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import io.jaegertracing.internal.JaegerSpan;
import io.jaegertracing.internal.Reference;
import io.opentracing.Span;
import io.opentracing.Tracer;
import io.opentracing.contrib.kafka.TracingKafkaUtils;

import java.util.List;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.kafka.annotation.KafkaListener;

@ExtendWith(OutputCaptureExtension.class)
class TracingTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    Tracer tracer;
    @Autowired
    ApplicationContext context;

    @WotuTrace
    public static class Listener {
        final Tracer tracer;
        JaegerSpan seen;

        public Listener(Tracer tracer) {
            this.tracer = tracer;
        }

        @KafkaListener(topics = "traced")
        public void onRecord(ConsumerRecord<String, String> record) {
            // Recorded on the target, not the proxy: a class proxy is a subclass instance whose
            // own fields stay unset, so the test reads target.seen.
            seen = (JaegerSpan) tracer.activeSpan();
        }
    }

    @Test
    void requestsAndTracedClassesGetSpans(CapturedOutput output) throws Exception {
        rest.getForObject("/cachetest/get?key=traced", String.class);
        // The log line may appear after the response, so the output is rechecked every 100 ms for
        // up to 50 tries, about five seconds.
        for (int i = 0; i < 50 && !output.getOut().contains("- testBaseGet"); i++) {
            Thread.sleep(100);
        }
        assertThat(output.getOut()).contains("- testBaseGet");

        Listener target = new Listener(tracer);
        AspectJProxyFactory factory = new AspectJProxyFactory(target);
        // Listener implements no interface, so the proxy has to subclass it.
        factory.setProxyTargetClass(true);
        factory.addAspect(context.getBean("pxTracingAspect"));
        Listener listener = factory.getProxy();
        Span producer = tracer.buildSpan("produce").start();
        ConsumerRecord<String, String> record = new ConsumerRecord<>("traced", 0, 0L, "k", "v");
        TracingKafkaUtils.inject(producer.context(), record.headers(), tracer);
        listener.onRecord(record);
        producer.finish();

        assertThat(target.seen.getOperationName()).isEqualTo(Listener.class.getName() + ".onRecord");
        List<Reference> refs = target.seen.getReferences();
        // Exactly one reference, of type follows_from, whose trace id equals the producer's, shows
        // the consumer span continues the producer's trace.
        assertThat(refs).hasSize(1);
        assertThat(refs.get(0).getType()).isEqualTo("follows_from");
        assertThat(refs.get(0).getSpanContext().getTraceId()).isEqualTo(producer.context().toTraceId());
    }
}
