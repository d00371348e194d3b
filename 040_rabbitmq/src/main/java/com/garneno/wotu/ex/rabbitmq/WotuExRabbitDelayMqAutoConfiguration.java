/*
 * Registers delayed-messaging beans only when spring.rabbitmq.delay.enable is exactly "true"; a
 * missing property leaves the whole class off. When active, it binds DelayMqProperties and builds
 * a RabbitAdmin on the application's ConnectionFactory, a DelayMqBeanFactoryAware and a
 * DelayMqProvider.
 */
package com.garneno.wotu.ex.rabbitmq;

import com.garneno.wotu.ex.rabbitmq.delay.DelayMqBeanFactoryAware;
import com.garneno.wotu.ex.mq.delay.DelayMqProperties;
import com.garneno.wotu.ex.mq.delay.DelayMqProvider;

import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 延时消息队列自动配置类
 *
 **/
@ConditionalOnProperty(prefix = "spring.rabbitmq.delay", name = "enable", havingValue = "true", matchIfMissing = false)
@Configuration
@EnableConfigurationProperties({DelayMqProperties.class})
public class WotuExRabbitDelayMqAutoConfiguration {

    @Bean
    public RabbitAdmin rabbitAdmin(ConnectionFactory rabbitConnectionFactory,
                                   @Value("${spring.rabbitmq.delay.ignore-declaration-exceptions:false}") boolean ignoreDeclarationExceptions) {
        RabbitAdmin rabbitAdmin = new RabbitAdmin(rabbitConnectionFactory);
        // With auto-startup, the admin declares the context's Queue, Exchange and Binding beans
        // once a connection opens, and again on each reconnect.
        rabbitAdmin.setAutoStartup(true);
        // A broker without the delayed-message exchange plugin refuses type "x-delayed-message"; set true, that refusal is logged instead of stopping the start.
        rabbitAdmin.setIgnoreDeclarationExceptions(ignoreDeclarationExceptions);
        return rabbitAdmin;
    }

    @Bean
    public DelayMqBeanFactoryAware delayMqBeanFactoryAware() {
    	// Built with no arguments, so no configuration is passed to it here.
    	return new DelayMqBeanFactoryAware();
    }
    
    @Bean
    public DelayMqProvider delayMqProvider() {
    	return new DelayMqProvider();
    }
    
}
