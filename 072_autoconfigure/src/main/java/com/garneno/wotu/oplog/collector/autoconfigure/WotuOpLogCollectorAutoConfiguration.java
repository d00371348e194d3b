/*
 * Registers the operation-log collector beans in a web application, only when
 * wotu.oplog-collector.enable is "true". It builds an aspect, a Kafka client from the bound
 * properties, and an event listener and publisher. The listener joins the shared bus from
 * EventBusFactory, and the publisher is stored in a static field of OpLogCollector, so both are
 * reachable outside Spring.
 */
package com.garneno.wotu.oplog.collector.autoconfigure;

import com.garneno.wotu.oplog.collector.OpLogCollector;
import com.garneno.wotu.oplog.collector.aspect.WotuOpLogCollectorAspect;
import com.garneno.wotu.oplog.collector.kafka.WotuOpLogKafkaClient;
import com.garneno.wotu.oplog.collector.logevent.EventBusFactory;
import com.garneno.wotu.oplog.collector.logevent.OpLogEventListener;
import com.garneno.wotu.oplog.collector.logevent.OpLogEventPublisher;
import com.garneno.wotu.oplog.collector.properties.WotuOpLogCollectorProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnWebApplication
// 1、默认不启动
@ConditionalOnProperty(prefix = "wotu.oplog-collector",
        name = {"enable"},
        havingValue = "true",
        matchIfMissing = false)
@EnableConfigurationProperties(WotuOpLogCollectorProperties.class)
public class WotuOpLogCollectorAutoConfiguration {

    @Bean
    public  WotuOpLogCollectorAspect  wotuOpLogCollectorAspect(){
        return new WotuOpLogCollectorAspect();
    }

    @Bean
    public WotuOpLogKafkaClient wotuOpLogKafkaClient(WotuOpLogCollectorProperties properties){
        return new WotuOpLogKafkaClient(properties);
    }

    @Bean
    public OpLogEventListener OpLogEventListener(){
        OpLogEventListener opLogEventListener = new OpLogEventListener();
        // The listener gets bus events only once Spring has created this bean.
        EventBusFactory.getEventBus().register(opLogEventListener);
        return opLogEventListener;
    }

    @Bean
    public OpLogEventPublisher opLogEventPublisher(){
        OpLogEventPublisher publisher = new OpLogEventPublisher();
        // OpLogCollector reaches this publisher through the static field, not by injection.
        OpLogCollector.publisher = publisher;
        return publisher;
    }
}
