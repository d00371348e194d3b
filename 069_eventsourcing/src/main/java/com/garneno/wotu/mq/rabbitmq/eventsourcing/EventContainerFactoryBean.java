/*
 * Builds the listener container for one event queue as a Spring factory bean. The constructor
 * fixes where events come from, the setters tune how they are consumed, and createInstance
 * declares the broker objects and then wires the container from both. The setters must run before
 * the factory creates its object, because AbstractFactoryBean makes its singleton once the
 * properties are set. The listener object is wrapped in a MessageListenerAdapter, which converts
 * each message with the configured converter and calls the listener's handleMessage method;
 * destroyInstance stops that same container.
 */
package com.garneno.wotu.mq.rabbitmq.eventsourcing;

import com.garneno.wotu.StringUtils;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.adapter.MessageListenerAdapter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * 事件监听容器: 声明事件队列(有交换器时按路由键绑定), 由 listener 的 handleMessage 处理转换后的事件
 */
public class EventContainerFactoryBean extends AbstractFactoryBean<SimpleMessageListenerContainer> {
    private final ConnectionFactory connectionFactory;
    private final String queueName;
    private final String exchangeName;
    private final String routeKey;
    private MessageConverter messageConverter;
    private RetryStrategy retryStrategy;
    private int concurrentConsumers = 1;
    private Object messageListener;

    public EventContainerFactoryBean(ConnectionFactory connectionFactory, String queueName, String exchangeName, String routeKey) {
        this.connectionFactory = connectionFactory;
        this.queueName = queueName;
        this.exchangeName = exchangeName;
        this.routeKey = routeKey;
    }

    public void setMessageConverter(MessageConverter messageConverter) {
        this.messageConverter = messageConverter;
    }

    public void setRetryStrategy(RetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
    }

    public void setConcurrentConsumers(int concurrentConsumers) {
        this.concurrentConsumers = concurrentConsumers;
    }

    public void setMessageListener(Object messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public Class<?> getObjectType() {
        return SimpleMessageListenerContainer.class;
    }

    @Override
    protected SimpleMessageListenerContainer createInstance() {
        // The queue is declared before the container starts, so the container can find it even on
        // a fresh broker; declaring an existing queue with the same settings changes nothing.
        RabbitAdmin rabbitAdmin = new RabbitAdmin(connectionFactory);
        Queue queue = new Queue(queueName);
        rabbitAdmin.declareQueue(queue);
        // With a blank exchange the queue gets no binding and receives only messages sent straight
        // to its name. Otherwise a topic binding is added, and a blank route key falls back to
        // "#", which matches every routing key.
        if (StringUtils.isNotBlank(exchangeName)) {
            TopicExchange exchange = new TopicExchange(exchangeName);
            rabbitAdmin.declareExchange(exchange);
            rabbitAdmin.declareBinding(BindingBuilder.bind(queue).to(exchange).with(StringUtils.isNotBlank(routeKey) ? routeKey : "#"));
        }
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
        container.setQueueNames(queueName);
        container.setConcurrentConsumers(concurrentConsumers);
        // Rejected messages return to the queue only under RetryStrategy.SAME; a null strategy
        // gives false here, so a failed event is not requeued.
        container.setDefaultRequeueRejected(RetryStrategy.SAME.equals(retryStrategy));
        // With no listener set, the container is returned without one.
        if (messageListener != null) {
            container.setMessageListener(new MessageListenerAdapter(messageListener, messageConverter));
        }
        return container;
    }

    @Override
    protected void destroyInstance(SimpleMessageListenerContainer container) {
        container.destroy();
    }
}
