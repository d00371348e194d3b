/*
 * Supplies the event-topic settings for a RabbitMQ event container, binding properties under
 * wotu.mq.event plus several wotu.* values, and builds a container factory from itself. The topic
 * prefix joins environment, module, source and version, and prepends the host IP with dots removed
 * when the environment is local.
 */
package com.garneno.wotu.mq.rabbitmq.event.config;

import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.mq.rabbitmq.event.base.BaseEventBranchSplitConfig;
import com.garneno.wotu.mq.rabbitmq.eventsourcing.EventContainerFactoryBean;
import com.garneno.wotu.mq.rabbitmq.eventsourcing.EventContainerFactoryBeanBuilder;
import com.garneno.wotu.mq.rabbitmq.eventsourcing.RetryStrategy;

import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "wotu.mq.event")
public class EventConfig extends BaseEventBranchSplitConfig{
    @Value("${wotu.environment}")
    private String environment;
    @Value("${wotu.branchname}")
    private String branchname;
    @Value("${wotu.modulename}")
    private String modulename;
    @Value("${wotu.sourcename}")
    private String sourcename;
    @Value("${wotu.version}")
    private String version;
    @Override
    public String getTopic(){
        return "event";
    }
    @Override
    public String getPrefix(){
        try{
            if("local".equals(environment.trim())){
                String ip =  YvanUtil.getHostIp();
                // When no host IP is found, the literal ip is used so the prefix keeps its leading
                // segment.
                if(ip == null){
                    ip = "ip";
                }else {
                    ip = ip.replaceAll("\\.","");
                }
                return ip+"-"+environment+"-"+modulename+"-"+sourcename+"-"+version+"-topic";
            }else {
                return environment+"-"+modulename+"-"+sourcename+"-"+version+"-topic";
            }

        }catch (Exception e){
            return "";
        }
    }
    public EventContainerFactoryBean getEventTemplate() {
        EventContainerFactoryBean factory = EventContainerFactoryBeanBuilder.build(this);
        //ToDo 这里可以修改使用哪种消息转换器
        factory.setMessageConverter(new Jackson2JsonMessageConverter());
        factory.setRetryStrategy(RetryStrategy.SAME);
        //ToDo 这里可以修改所要启动的并发处理线程数
        factory.setConcurrentConsumers(20);
        return factory;
    }
}
