/*
 * Turns each configured delay entry into RabbitMQ declarations and listener wiring, registering
 * singletons straight into the bean factory during the BeanFactoryAware callback. For every entry
 * it declares a delayed-message exchange, queue and binding, always a dead exchange and queue, and
 * optionally an error exchange and queue. Each of the last two helpers returns a recoverer that
 * republishes to its own exchange. Main-queue retries end in the error recoverer when the error
 * queue is enabled, otherwise in the dead recoverer, and error-queue retries end in the dead
 * recoverer. Retry listeners ack or nack the original delivery after the final attempt, using the
 * channel carried by DelayMqException.
 */
package com.garneno.wotu.ex.mq.delay;

import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.aopalliance.aop.Advice;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.CustomExchange;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.config.RetryInterceptorBuilder;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.rabbit.retry.MessageRecoverer;
import org.springframework.amqp.rabbit.retry.RepublishMessageRecoverer;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.autoconfigure.amqp.RabbitProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.retry.RetryCallback;
import org.springframework.retry.RetryContext;
import org.springframework.retry.RetryListener;
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;

public class DelayMqBeanFactoryAware implements BeanFactoryAware {

    private static final Logger log = LoggerFactory.getLogger(DelayMqBeanFactoryAware.class);

    /**
     * Spring injects these autowired fields before it invokes setBeanFactory, so they are already
     * set inside that callback.
     */
    @Autowired
    private DelayMqProperties delayMqProperties;

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    ConnectionFactory rabbitConnectionFactory;

    @Autowired
    RabbitProperties properties;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // The cast throws ClassCastException unless the context's factory is a
        // DefaultListableBeanFactory, whose registerSingleton every helper below relies on.
        DefaultListableBeanFactory listableBeanFactory = (DefaultListableBeanFactory) beanFactory;
        // Entries are handled in list order. registerSingleton rejects a name already in use, so
        // two entries with the same queue name make startup fail at the second one.
        for (DelayMqProperties.DelayConfig delayConfig : delayMqProperties.getConfigs()) {
            log.info("delayConfig:{}", delayConfig);
            //延迟队列
            initDelayQueue(listableBeanFactory, delayConfig);
            //声明死信队列
            MessageRecoverer messageRecoverer = null;
            // The dead queue is declared for every entry regardless of flags, because its
            // recoverer ends the error-queue retries and, without an error queue, the main-queue
            // retries as well.
            RepublishMessageRecoverer deadRepublishMessageRecoverer = initDeadQueue(listableBeanFactory, delayConfig);
            if (delayConfig.getEnableErrorQueue()) {
                //声明异常队列和异常队列消费
                messageRecoverer = initErrorQueue(listableBeanFactory, delayConfig);
                initErrorQueueRabbitListenerContainerFactory(listableBeanFactory, delayConfig, deadRepublishMessageRecoverer);
            }
            //未启用异常队列时，使用死信队列的recoverer
            if (Objects.isNull(messageRecoverer)) {
                messageRecoverer = deadRepublishMessageRecoverer;
            }
            // Runs last so that the recoverer chosen above exists before the main retry
            // interceptor is built.
            initRabbitListenerContainerFactory(listableBeanFactory, delayConfig, messageRecoverer);
        }
    }

    //异常队列构造 和其ContainerFactory
    private void initErrorQueueRabbitListenerContainerFactory(DefaultListableBeanFactory listableBeanFactory, DelayMqProperties.DelayConfig delayConfig, RepublishMessageRecoverer deadRepublishMessageRecoverer) {
        log.info("{} initErrorQueueRabbitListenerContainerFactory", delayConfig.getQueue());
        // Uses the same container settings as the main factory: manual acknowledgement, JSON
        // conversion and a transactional channel.
        SimpleRabbitListenerContainerFactory errorQueueContainerFactory = new SimpleRabbitListenerContainerFactory();
        errorQueueContainerFactory.setConnectionFactory(rabbitConnectionFactory);
        errorQueueContainerFactory.setAcknowledgeMode(AcknowledgeMode.MANUAL);
        errorQueueContainerFactory.setMessageConverter(new Jackson2JsonMessageConverter());
        errorQueueContainerFactory.setChannelTransacted(true);
        if (delayConfig.getEnableErrorQueueRetry()) {
            log.info("{} initErrorQueueRetry", delayConfig.getQueue());
            if (Objects.isNull(delayConfig.getErrorQueueRetry())) {
                // Writes a default ErrorQueueRetry into the shared config object when none was
                // bound, so anything that later reads this config sees the default too.
                delayConfig.setErrorQueueRetry(new DelayMqProperties.ErrorQueueRetry());
            }
            // Stateless retry repeats the listener call within one delivery. Once the policy is
            // exhausted, the dead recoverer republishes the message to the dead exchange.
            errorQueueContainerFactory.setAdviceChain(new Advice[]{
                    ((RetryInterceptorBuilder.StatelessRetryInterceptorBuilder) RetryInterceptorBuilder.stateless()
                            .recoverer(deadRepublishMessageRecoverer))
                            .retryOperations(initRabbitErrorQueueRetryTemplate(delayConfig.getQueue() + "-error-queue", delayConfig.getErrorQueueRetry()))
                            .build()});
        }
        // The factory is registered as lcf-<queue>-error-queue whether or not an error consumer is
        // named below.
        listableBeanFactory.registerSingleton("lcf-" + delayConfig.getQueue()+"-error-queue", errorQueueContainerFactory);
        if (StringUtils.isNotBlank(delayConfig.getErrorConsumer())) {
            // A container is built only when an error consumer bean name is given. getBean throws
            // if no MessageListener bean by that name exists, which aborts startup.
            SimpleMessageListenerContainer listenerContainer = (SimpleMessageListenerContainer) errorQueueContainerFactory.createListenerContainer();
            listenerContainer.setAcknowledgeMode(AcknowledgeMode.MANUAL);
            MessageListener messageListener = applicationContext.getBean(delayConfig.getErrorConsumer(), MessageListener.class);
            listenerContainer.setMessageListener(messageListener);
            listenerContainer.addQueueNames(delayConfig.getQueue()+"-error-queue");
            // The container is started by hand here, before it is registered as
            // lc-<queue>-error-queue.
            listenerContainer.start();
            listableBeanFactory.registerSingleton("lc-" + delayConfig.getQueue()+"-error-queue", listenerContainer);
        }
    }

    //正常队列构造 和其ContainerFactory
    private void initRabbitListenerContainerFactory(DefaultListableBeanFactory listableBeanFactory, DelayMqProperties.DelayConfig delayConfig, MessageRecoverer messageRecoverer) {
        log.info("{} initRabbitListenerContainerFactory", delayConfig.getQueue());
        // Mirrors the error-queue factory. The recoverer passed in is the one chosen in
        // setBeanFactory, and the retry settings come from getRetry.
        SimpleRabbitListenerContainerFactory containerFactory = new SimpleRabbitListenerContainerFactory();
        containerFactory.setConnectionFactory(rabbitConnectionFactory);
        containerFactory.setAcknowledgeMode(AcknowledgeMode.MANUAL);
        containerFactory.setMessageConverter(new Jackson2JsonMessageConverter());
        containerFactory.setChannelTransacted(true);
        if (delayConfig.getEnableRetry()) {
            log.info("{} initRetry", delayConfig.getQueue());
            if (Objects.isNull(delayConfig.getRetry())) {
                delayConfig.setRetry(new DelayMqProperties.Retry());
            }
            containerFactory.setAdviceChain(new Advice[]{
                    ((RetryInterceptorBuilder.StatelessRetryInterceptorBuilder) RetryInterceptorBuilder.stateless()
                            .recoverer(messageRecoverer))
                            .retryOperations(initRabbitRetryTemplate(delayConfig.getQueue(), delayConfig.getRetry()))
                            .build()});
        }
        listableBeanFactory.registerSingleton("lcf-" + delayConfig.getQueue(), containerFactory);
        // The consumer container for the delay queue is registered as lc-<queue>. Without a
        // consumer name, only the factory lcf-<queue> exists.
        if (StringUtils.isNotBlank(delayConfig.getConsumer())) {
            SimpleMessageListenerContainer listenerContainer = (SimpleMessageListenerContainer) containerFactory.createListenerContainer();
            listenerContainer.setAcknowledgeMode(AcknowledgeMode.MANUAL);
            MessageListener messageListener = applicationContext.getBean(delayConfig.getConsumer(), MessageListener.class);
            listenerContainer.setMessageListener(messageListener);
            listenerContainer.addQueueNames(delayConfig.getQueue());
            listenerContainer.start();
            listableBeanFactory.registerSingleton("lc-" + delayConfig.getQueue(), listenerContainer);
        }
    }


    //声明异常队列
    private RepublishMessageRecoverer initErrorQueue(DefaultListableBeanFactory listableBeanFactory, DelayMqProperties.DelayConfig delayConfig) {
        log.info("{} initErrorQueue", delayConfig.getQueue());
        // Every name derives from the queue. For a queue named orders, the beans are
        // orders-error-queue, orders-error-exchange and a binding bean named after its routing
        // key, orders-error-topic.
        String errorQueueName = delayConfig.getQueue() + "-error-queue";
        Queue errorQueue = new Queue(errorQueueName);
        listableBeanFactory.registerSingleton(errorQueueName, errorQueue);
        String errorExchangeName = delayConfig.getQueue() + "-error-exchange";
        // A durable direct exchange that is not auto-deleted, so the binding routes only on the
        // exact key orders-error-topic.
        DirectExchange errorExchange = new DirectExchange(errorExchangeName, true, false);
        listableBeanFactory.registerSingleton(errorExchangeName, errorExchange);
        String errorTopicName = delayConfig.getQueue() + "-error-topic";
        Binding errorBinding = BindingBuilder.bind(errorQueue).to(errorExchange).with(errorTopicName);
        listableBeanFactory.registerSingleton(errorTopicName, errorBinding);

        // A separate RabbitTemplate used only for republishing. It is not registered as a bean;
        // setBeanName only gives it a name.
        RabbitTemplate errorTemplate = new RabbitTemplate(rabbitConnectionFactory);
        errorTemplate.setBeanName(delayConfig.getQueue() + "-error-rabbit-template");
        // The recoverer sends failed messages to the error exchange with the error routing key,
        // which the binding above delivers to the error queue.
        RepublishMessageRecoverer republishMessageRecoverer = new RepublishMessageRecoverer(errorTemplate, errorExchangeName, errorTopicName);
        return republishMessageRecoverer;
    }

    //声明死信队列
    private RepublishMessageRecoverer initDeadQueue(DefaultListableBeanFactory listableBeanFactory, DelayMqProperties.DelayConfig delayConfig) {
        log.info("{} initDeadQueue", delayConfig.getQueue());
        // Follows the same naming pattern as the error queue, with -dead- in place of -error-:
        // orders-dead-queue, orders-dead-exchange, orders-dead-topic.
        String deadQueueName = delayConfig.getQueue() + "-dead-queue";
        Queue deadQueue = new Queue(deadQueueName);
        listableBeanFactory.registerSingleton(deadQueueName, deadQueue);
        String deadExchangeName = delayConfig.getQueue() + "-dead-exchange";
        DirectExchange deadExchange = new DirectExchange(deadExchangeName, true, false);
        listableBeanFactory.registerSingleton(deadExchangeName, deadExchange);
        String deadTopicName = delayConfig.getQueue() + "-dead-topic";
        Binding deadBinding = BindingBuilder.bind(deadQueue).to(deadExchange).with(deadTopicName);
        listableBeanFactory.registerSingleton(deadTopicName, deadBinding);

        // Dead-letter arguments naming the dead exchange and its routing key, kept as a Map bean
        // named <queue>-dead-queue-args.
        Map<String, Object> map = new HashMap<>();
        map.put("x-dead-letter-exchange", deadExchangeName);
        map.put("x-dead-letter-routing-key", deadTopicName);
        String deadQueueArgsName = delayConfig.getQueue() + "-dead-queue-args";
        listableBeanFactory.registerSingleton(deadQueueArgsName, map);

        RabbitTemplate deadTemplate = new RabbitTemplate(rabbitConnectionFactory);
        deadTemplate.setBeanName(delayConfig.getQueue() + "-dead-rabbit-template");
        RepublishMessageRecoverer republishMessageRecoverer = new RepublishMessageRecoverer(deadTemplate, deadExchangeName, deadTopicName);
        return republishMessageRecoverer;
    }

    //延迟队列注册
    private void initDelayQueue(DefaultListableBeanFactory listableBeanFactory, DelayMqProperties.DelayConfig delayConfig) {
        log.info("{} initDelayQueue", delayConfig.getQueue());
        // The queue name doubles as its bean name. The exchange and binding beans are named after
        // the queue too, so a routing key or exchange name may equal the queue's name.
        Queue delayQueue = new Queue(delayConfig.getQueue());
        listableBeanFactory.registerSingleton(delayConfig.getQueue(), delayQueue);

        Map<String, Object> args = new HashMap<>(1);
        args.put("x-delayed-type", "direct");
        // An exchange of type x-delayed-message needs the RabbitMQ delayed message plugin on the
        // broker. x-delayed-type direct makes it route by exact routing key once a message's delay
        // has passed.
        CustomExchange delayExchange = new CustomExchange(delayConfig.getExchange(), "x-delayed-message", true, false, args);
        listableBeanFactory.registerSingleton(delayConfig.getQueue() + "-exchange", delayExchange);
        // A binding to a custom exchange has to be finished with noargs() or and(args); here the
        // routing key alone is used.
        Binding binding = BindingBuilder.bind(delayQueue).to(delayExchange).with(delayConfig.getRoutingKey()).noargs();
        listableBeanFactory.registerSingleton(delayConfig.getQueue() + "-binding", binding);
    }

    /**
     * Builds the main-queue retry template. Its listener logs each attempt, and on the attempt
     * that exhausts the policy it acks the original delivery, while the recoverer republishes a
     * copy.
     */
    private RetryTemplate initRabbitRetryTemplate(final String queue, final DelayMqProperties.Retry retry) {
        log.info("{} initRabbitRetryTemplate", queue);
        RetryTemplate retryTemplate = new RetryTemplate();
        retryTemplate.registerListener(new RetryListener() {
            @Override
            public <T, E extends Throwable> boolean open(RetryContext retryContext, RetryCallback<T, E> retryCallback) {
                log.info("{} retryTemplate open ", queue);
                return true;
            }

            @Override
            public <T, E extends Throwable> void close(RetryContext retryContext, RetryCallback<T, E> retryCallback, Throwable throwable) {
                log.info("{} retryTemplate close ", queue);
            }

            @Override
            public <T, E extends Throwable> void onError(RetryContext retryContext, RetryCallback<T, E> retryCallback, Throwable throwable) {
                log.error("{} retryTemplate onError retryCount:{} ", queue, retryContext.getRetryCount());
                // Spring Retry counts a failure before it calls onError. With maxAttempts 3, the
                // counts seen are 1, 2 and 3, and only the third call acks.
                if (retry.getMaxAttempts() == retryContext.getRetryCount()) {
                    log.warn("{} retryTemplate onError retryCount:{} 满足最大重试次数 手动ack", queue, retryContext.getRetryCount());
                    try {
                        // Acking needs the channel and message carried by a DelayMqException that
                        // is the thrown exception's direct cause. For any other cause, this
                        // listener does not ack.
                        if (!(throwable.getCause() instanceof DelayMqException)) {
                            log.error("{} retryTemplate onError cause is not DelayMqException, skip ack", queue, throwable);
                            return;
                        }
                        DelayMqException delayMqException = (DelayMqException) throwable.getCause();
                        Channel channel = delayMqException.getChannel();
                        Message mqMessage = delayMqException.getMqMessage();
                        // multiple=false acks only this delivery tag, not earlier unacked ones on
                        // the channel.
                        channel.basicAck(mqMessage.getMessageProperties().getDeliveryTag(), false);
                    } catch (IOException ioException) {
                        log.error("{} retryTemplate close basicAck IO异常 message:{} exception:{}", queue, ioException.getMessage(), ioException);
                    }
                }
            }
        });
        retryTemplate.setBackOffPolicy(backOffPolicyByProperties(retry));
        retryTemplate.setRetryPolicy(retryPolicyByProperties(retry));
        return retryTemplate;
    }


    private ExponentialBackOffPolicy backOffPolicyByProperties(DelayMqProperties.Retry retry) {
        ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
        // Intervals are read in milliseconds. With initial 1 s, multiplier 2 and max 10 s, the
        // waits are 1000, 2000, 4000, 8000 and then 10000 ms.
        long maxInterval = retry.getMaxInterval().toMillis();
        long initialInterval = retry.getInitialInterval().toMillis();
        double multiplier = retry.getMultiplier();
        backOffPolicy.setInitialInterval(initialInterval);
        backOffPolicy.setMaxInterval(maxInterval);
        backOffPolicy.setMultiplier(multiplier);
        return backOffPolicy;
    }

    /**
     * maxAttempts includes the first attempt, so a value of 3 means one try plus two retries.
     */
    private SimpleRetryPolicy retryPolicyByProperties(DelayMqProperties.Retry retry) {
        SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy();
        int maxAttempts = retry.getMaxAttempts();
        retryPolicy.setMaxAttempts(maxAttempts);
        return retryPolicy;
    }

    /**
     * The error-queue counterpart nacks instead of acking after the last attempt. It passes
     * requeue false, so the broker does not put the message back on the error queue, and the dead
     * recoverer republishes a copy.
     */
    private RetryTemplate initRabbitErrorQueueRetryTemplate(final String queue, final DelayMqProperties.ErrorQueueRetry retry) {
        log.info("{} initRabbitErrorQueueRetryTemplate", queue);
        RetryTemplate errorQueueRetryTemplate = new RetryTemplate();
        errorQueueRetryTemplate.registerListener(new RetryListener() {
            @Override
            public <T, E extends Throwable> boolean open(RetryContext retryContext, RetryCallback<T, E> retryCallback) {
                log.info("{} errorQueueRetryTemplate open ", queue);
                return true;
            }

            @Override
            public <T, E extends Throwable> void close(RetryContext retryContext, RetryCallback<T, E> retryCallback, Throwable throwable) {
                log.info("{} errorQueueRetryTemplate close ", queue);
            }

            @Override
            public <T, E extends Throwable> void onError(RetryContext retryContext, RetryCallback<T, E> retryCallback, Throwable throwable) {
                log.error("{} errorQueueRetryTemplate onError retryCount:{} ", queue, retryContext.getRetryCount());
                // Uses the same count rule as the main template: the nack fires only when the
                // count reaches maxAttempts.
                if (retry.getMaxAttempts() == retryContext.getRetryCount()) {
                    log.warn("{} errorQueueRetryTemplate onError retryCount:{} 满足最大重试次数 手动nack", queue, retryContext.getRetryCount());
                    try {
                        if (!(throwable.getCause() instanceof DelayMqException)) {
                            log.error("{} errorQueueRetryTemplate onError cause is not DelayMqException, skip nack", queue, throwable);
                            return;
                        }
                        DelayMqException delayMqException = (DelayMqException) throwable.getCause();
                        Channel channel = delayMqException.getChannel();
                        Message mqMessage = delayMqException.getMqMessage();
                        channel.basicNack(mqMessage.getMessageProperties().getDeliveryTag(), false, false);
                    } catch (IOException ioException) {
                        log.error("{} errorQueueRetryTemplate close basicNack IO异常 message:{} exception:{}", queue, ioException.getMessage(), ioException);
                    }
                }
            }
        });
        errorQueueRetryTemplate.setBackOffPolicy(backOffPolicyByErrorQueueProperties(retry));
        errorQueueRetryTemplate.setRetryPolicy(retryPolicyByErrorQueueProperties(retry));
        return errorQueueRetryTemplate;
    }


    private ExponentialBackOffPolicy backOffPolicyByErrorQueueProperties(DelayMqProperties.ErrorQueueRetry retry) {
        ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
        // Same millisecond conversion as the main-queue back-off.
        long maxInterval = retry.getMaxInterval().toMillis();
        long initialInterval = retry.getInitialInterval().toMillis();
        double multiplier = retry.getMultiplier();
        backOffPolicy.setInitialInterval(initialInterval);
        backOffPolicy.setMaxInterval(maxInterval);
        backOffPolicy.setMultiplier(multiplier);
        return backOffPolicy;
    }

    private SimpleRetryPolicy retryPolicyByErrorQueueProperties(DelayMqProperties.ErrorQueueRetry retry) {
        SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy();
        int maxAttempts = retry.getMaxAttempts();
        retryPolicy.setMaxAttempts(maxAttempts);
        return retryPolicy;
    }
}
