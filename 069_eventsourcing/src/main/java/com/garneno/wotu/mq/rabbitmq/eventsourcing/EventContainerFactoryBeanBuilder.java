/*
 * Turns one event configuration into an EventContainerFactoryBean that connects with the host,
 * port, credentials and virtual host from its rabbitmq section.
 */
package com.garneno.wotu.mq.rabbitmq.eventsourcing;

import com.garneno.wotu.mq.rabbitmq.event.base.BaseEventBranchSplitConfig;

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;

public class EventContainerFactoryBeanBuilder {

  /**
   * The queue is named "<prefix>.<topic>", so each environment, module, source and version gets its own.
   */
  public static EventContainerFactoryBean build(BaseEventBranchSplitConfig eventConfig) {
    // Each call creates its own connection factory, so containers built from separate
    // configurations never share connections.
    CachingConnectionFactory rabbitMQConnFactory = new CachingConnectionFactory();
    rabbitMQConnFactory.setHost(eventConfig.getRabbitmq().getHost());
    rabbitMQConnFactory.setPort(eventConfig.getRabbitmq().getPort());
    rabbitMQConnFactory.setUsername(eventConfig.getRabbitmq().getUsername());
    rabbitMQConnFactory.setPassword(eventConfig.getRabbitmq().getPassword());
    rabbitMQConnFactory.setVirtualHost(eventConfig.getRabbitmq().getVhost());
    return new EventContainerFactoryBean(rabbitMQConnFactory, eventConfig.getPrefix() + "." + eventConfig.getTopic(),
        eventConfig.getExchangeName(), eventConfig.getRouteKey());
  }

}
