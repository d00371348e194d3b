/*
 * Turns an EventConfig into a ready EventTemplate. It copies the RabbitMQ connection settings into
 * a caching connection factory, then gives the template a JSON converter, an optional exchange and
 * routing key, and the configured version.
 */
package com.garneno.wotu.mq.rabbitmq.eventsourcing;

import com.garneno.wotu.StringUtils;

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;

public class EventTemplateBuilder {

  public static EventTemplate build(EventConfig eventConfig) {
    CachingConnectionFactory rabbitMQConnFactory = new CachingConnectionFactory();
    rabbitMQConnFactory.setHost(eventConfig.getRabbitmq().getHost());

    rabbitMQConnFactory.setPort(eventConfig.getRabbitmq().getPort());
    rabbitMQConnFactory.setUsername(eventConfig.getRabbitmq().getUsername());

    rabbitMQConnFactory
        .setPassword(eventConfig.getRabbitmq().getPassword());

    rabbitMQConnFactory
        .setVirtualHost(eventConfig.getRabbitmq().getVhost());
    // Lets the broker hand unroutable messages back to the publisher instead of dropping them
    // silently.
    rabbitMQConnFactory.setPublisherReturns(true);
    EventTemplate eventTemplate = new EventTemplate(rabbitMQConnFactory);
    eventTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
    // Blank names are skipped, so the template keeps its own default exchange and routing key.
    if (StringUtils.isNotBlank(eventConfig.getExchangeName())) {
      eventTemplate.setExchange(eventConfig.getExchangeName());
    }
    if (StringUtils.isNotBlank(eventConfig.getRouteKey())) {
      eventTemplate.setRoutingKey(eventConfig.getRouteKey());
    }
    eventTemplate.setVersion(eventConfig.getVersion());
    return eventTemplate;
  }

}
