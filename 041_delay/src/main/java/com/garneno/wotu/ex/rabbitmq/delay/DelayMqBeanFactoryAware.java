/*
 * Builds the broker objects and listeners for each entry in DelayMqProperties.getConfigs(),
 * declaring each one through RabbitAdmin and registering it as a named singleton. setBeanFactory
 * sets the order: the delay queue and delayed exchange first, then the dead-letter queue, then the
 * optional error queue, and last the listener factories, because the factories need the recoverers
 * those steps return. A message that keeps failing on the main queue is retried with exponential
 * back-off. It is then republished to the error exchange if the error queue is on, and otherwise
 * to the dead exchange. Messages that fail again on the error queue go on to the dead exchange.
 */
package com.garneno.wotu.ex.rabbitmq.delay;

import com.garneno.wotu.ex.mq.delay.DelayMqException;
import com.garneno.wotu.ex.mq.delay.DelayMqProperties;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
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
import org.springframework.amqp.rabbit.core.RabbitAdmin;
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

/**
 * @see SimpleRabbitListenerContainerFactory
 * @see RabbitAdmin
 * @see SimpleMessageListenerContainer
 */
@Slf4j
public class DelayMqBeanFactoryAware implements BeanFactoryAware {
    /**
     * Spring injects these autowired fields before it invokes the BeanFactoryAware callback, so
     * all of them are usable inside setBeanFactory.
     */
    @Autowired
    private DelayMqProperties delayMqProperties;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private ConnectionFactory rabbitConnectionFactory;
    /**
     * Declares every queue, exchange and binding on the broker straight away, so they exist before
     * any listener container below starts.
     */
    @Autowired
    private RabbitAdmin rabbitAdmin;
    @Autowired
    private RabbitProperties properties;

    /**
     * The cast requires a DefaultListableBeanFactory, because registerSingleton is needed; any
     * other factory type fails here with ClassCastException.
     */
    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        //将 BeanFactory 强制转换为 DefaultListableBeanFactory 对象
        DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) beanFactory;
        // Every bean name is built from the queue name. Two configs that share one queue make
        // registerSingleton fail on the duplicate.
        for (DelayMqProperties.DelayConfig delayConfig : this.delayMqProperties.getConfigs()) {
            log.info("delayConfig:{}", delayConfig);
            // 1.初始化延迟队列、交换机、绑定
            initDelayQueue(defaultListableBeanFactory, delayConfig);

            // 2.初始化死信队列、交换机、绑定
            MessageRecoverer messageRecoverer = null;
            // The dead queue is built for every config, and its recoverer is the fallback target
            // for exhausted retries.
            RepublishMessageRecoverer deadRepublishMessageRecoverer = initDeadQueue(defaultListableBeanFactory, delayConfig);
            // With the error queue on, main-queue failures land in the error queue, and only
            // messages that fail there reach the dead queue.
            if (delayConfig.getEnableErrorQueue()) {
                //3.初始化错误队列、交换机、绑定
                RepublishMessageRecoverer errorRepublishMessageRecoverer = initErrorQueue(defaultListableBeanFactory, delayConfig);
                //4.初始化错误队列监听相关组件
                initErrorQueueRabbitListenerContainerFactory(defaultListableBeanFactory, delayConfig, deadRepublishMessageRecoverer);
                messageRecoverer = errorRepublishMessageRecoverer;
            }
            // messageRecoverer is still null only when the error queue is off, so the main queue
            // then republishes straight to the dead exchange.
            if (Objects.isNull(messageRecoverer)) {
                messageRecoverer = deadRepublishMessageRecoverer;
            }
            //5.初始化监听相关组件
            initRabbitListenerContainerFactory(defaultListableBeanFactory, delayConfig, messageRecoverer);
        }
    }

    /**
     * Same setup as the main listener factory, but for '<queue>-error-queue': it reads the
     * errorQueueRetry settings and sends exhausted messages to the dead exchange.
     */
    private void initErrorQueueRabbitListenerContainerFactory(DefaultListableBeanFactory defaultListableBeanFactory, DelayMqProperties.DelayConfig delayConfig, RepublishMessageRecoverer deadRepublishMessageRecoverer) {
        log.info("{} initErrorQueueRabbitListenerContainerFactory", delayConfig.getQueue());
        SimpleRabbitListenerContainerFactory simpleRabbitListenerContainerFactory = new SimpleRabbitListenerContainerFactory();
        simpleRabbitListenerContainerFactory.setConnectionFactory(this.rabbitConnectionFactory);
        // MANUAL leaves acknowledgement to the code: BaseDelayMqConsumer and the retry listeners
        // below call basicAck or basicNack themselves.
        simpleRabbitListenerContainerFactory.setAcknowledgeMode(AcknowledgeMode.MANUAL);
        simpleRabbitListenerContainerFactory.setMessageConverter(new Jackson2JsonMessageConverter());
        simpleRabbitListenerContainerFactory.setChannelTransacted(Boolean.TRUE);
        if (delayConfig.getEnableErrorQueueRetry()) {
            log.info("{} initErrorQueueRetry", delayConfig.getQueue());
            // A missing retry block is filled with defaults and stored back on the shared config
            // object, so later calls to getErrorQueueRetry return that same instance.
            if (Objects.isNull(delayConfig.getErrorQueueRetry())) {
                delayConfig.setErrorQueueRetry(new DelayMqProperties.ErrorQueueRetry());
            }
            // Stateless advice reruns the listener in place on the same delivery, waiting between
            // attempts; when the attempts run out, the dead recoverer republishes the message.
            simpleRabbitListenerContainerFactory.setAdviceChain(
                    RetryInterceptorBuilder
                            .stateless()
                            .recoverer(deadRepublishMessageRecoverer)
                            .retryOperations(initRabbitErrorQueueRetryTemplate(delayConfig.getQueue() + "-error-queue", delayConfig.getErrorQueueRetry()))
                            .build()
            );
        }

        // Registered even when no error consumer is named, so the factory can still be looked up
        // as 'lcf-<queue>-error-queue'.
        defaultListableBeanFactory.registerSingleton("lcf-" + delayConfig.getQueue() + "-error-queue", simpleRabbitListenerContainerFactory);

        // Without errorConsumer no container is created here, so nothing in this class consumes
        // the error queue.
        if (StringUtils.isNotBlank(delayConfig.getErrorConsumer())) {
            SimpleMessageListenerContainer simpleMessageListenerContainer = simpleRabbitListenerContainerFactory.createListenerContainer();
            simpleMessageListenerContainer.setAcknowledgeMode(AcknowledgeMode.MANUAL);
            // Looks the consumer up by bean name; it must implement MessageListener, otherwise
            // getBean throws and startup fails.
            MessageListener consumerBean = this.applicationContext.getBean(delayConfig.getErrorConsumer(), MessageListener.class);
            simpleMessageListenerContainer.setMessageListener(consumerBean);
            simpleMessageListenerContainer.addQueueNames(delayConfig.getQueue() + "-error-queue");
            // Started by hand, because registerSingleton adds an already-built instance without
            // running lifecycle callbacks on it.
            simpleMessageListenerContainer.start();
            defaultListableBeanFactory.registerSingleton("lc-" + delayConfig.getQueue() + "-error-queue", simpleMessageListenerContainer);
        }
    }

    private void initRabbitListenerContainerFactory(DefaultListableBeanFactory defaultListableBeanFactory, DelayMqProperties.DelayConfig delayConfig, MessageRecoverer messageRecoverer) {
        log.info("{} initRabbitListenerContainerFactory", delayConfig.getQueue());
        SimpleRabbitListenerContainerFactory simpleRabbitListenerContainerFactory = new SimpleRabbitListenerContainerFactory();
        simpleRabbitListenerContainerFactory.setConnectionFactory(this.rabbitConnectionFactory);
        simpleRabbitListenerContainerFactory.setAcknowledgeMode(AcknowledgeMode.MANUAL);
        simpleRabbitListenerContainerFactory.setMessageConverter(new Jackson2JsonMessageConverter());
        simpleRabbitListenerContainerFactory.setChannelTransacted(Boolean.TRUE);
        // Without enableRetry no advice is set, so a thrown exception reaches the container with
        // no back-off and no recoverer.
        if (delayConfig.getEnableRetry()) {
            log.info("{} initRetry", delayConfig.getQueue());
            if (Objects.isNull(delayConfig.getRetry())) {
                delayConfig.setRetry(new DelayMqProperties.Retry());
            }
            // The recoverer is the error or dead one chosen in setBeanFactory.
            simpleRabbitListenerContainerFactory.setAdviceChain(
                    RetryInterceptorBuilder
                            .stateless()
                            .recoverer(messageRecoverer)
                            .retryOperations(initRabbitRetryTemplate(delayConfig.getQueue(), delayConfig.getRetry()))
                            .build()
            );
        }

        defaultListableBeanFactory.registerSingleton("lcf-" + delayConfig.getQueue(), simpleRabbitListenerContainerFactory);

        // Only a named consumer gets a started container, and that container listens on the delay
        // queue itself.
        if (StringUtils.isNotBlank(delayConfig.getConsumer())) {
            SimpleMessageListenerContainer simpleMessageListenerContainer = simpleRabbitListenerContainerFactory.createListenerContainer();
            simpleMessageListenerContainer.setAcknowledgeMode(AcknowledgeMode.MANUAL);
            // A BaseDelayMqConsumer subclass fits here: its tryToStrategyRetry throws
            // DelayMqException for this queue when enableRetry is set, and that exception is what
            // drives the retry advice and its listener.
            MessageListener consumerBean = this.applicationContext.getBean(delayConfig.getConsumer(), MessageListener.class);
            simpleMessageListenerContainer.setMessageListener(consumerBean);
            simpleMessageListenerContainer.addQueueNames(delayConfig.getQueue());
            simpleMessageListenerContainer.start();
            defaultListableBeanFactory.registerSingleton("lc-" + delayConfig.getQueue(), simpleMessageListenerContainer);
        }

    }

    /**
     * Declares the error queue, a direct exchange and a binding keyed '<queue>-error-topic'. It
     * returns a recoverer that publishes to that exchange with that key, so recovered messages are
     * routed into the error queue.
     */
    private RepublishMessageRecoverer initErrorQueue(DefaultListableBeanFactory defaultListableBeanFactory, DelayMqProperties.DelayConfig delayConfig) {
        log.info("{} initErrorQueue", delayConfig.getQueue());
        //errorQueue
        String errorQueueName = delayConfig.getQueue() + "-error-queue";
        // The one-argument Queue constructor declares a durable, non-exclusive queue that is not
        // auto-deleted.
        Queue errorQueue = new Queue(errorQueueName);
        this.rabbitAdmin.declareQueue(errorQueue);
        defaultListableBeanFactory.registerSingleton(errorQueueName, errorQueue);

        //errorExchange
        String errorExchangeName = delayConfig.getQueue() + "-error-exchange";
        // Durable and not auto-deleted; as a direct exchange, it routes only on an exact
        // routing-key match.
        DirectExchange errorExchange = new DirectExchange(errorExchangeName, true, false);
        this.rabbitAdmin.declareExchange(errorExchange);
        defaultListableBeanFactory.registerSingleton(errorExchangeName, errorExchange);

        //errorTopic
        String errorTopicName = delayConfig.getQueue() + "-error-topic";
        // The binding key equals the recoverer's routing key below; changing one without the other
        // leaves republished messages unrouted.
        Binding errorBinding = BindingBuilder.bind(errorQueue).to(errorExchange).with(errorTopicName);
        this.rabbitAdmin.declareBinding(errorBinding);
        defaultListableBeanFactory.registerSingleton(errorTopicName, errorBinding);

        // A template of its own on the shared connection factory, used only by this recoverer and
        // not registered as a bean.
        RabbitTemplate errorTemplate = new RabbitTemplate(this.rabbitConnectionFactory);
        errorTemplate.setBeanName(delayConfig.getQueue() + "-error-rabbit-template");

        RepublishMessageRecoverer republishMessageRecoverer = new RepublishMessageRecoverer(errorTemplate, errorExchangeName, errorTopicName);

        return republishMessageRecoverer;
    }

    /**
     * Mirrors initErrorQueue with '-dead-' names, and also stores a map of dead-letter arguments
     * as a bean.
     */
    private RepublishMessageRecoverer initDeadQueue(DefaultListableBeanFactory defaultListableBeanFactory, DelayMqProperties.DelayConfig delayConfig) {
        log.info("{} initDeadQueue", delayConfig.getQueue());
        //deadQueue
        String deadQueueName = delayConfig.getQueue() + "-dead-queue";
        Queue deadQueue = new Queue(deadQueueName);
        this.rabbitAdmin.declareQueue(deadQueue);
        defaultListableBeanFactory.registerSingleton(deadQueueName, deadQueue);

        //deadExchange
        String deadExchangeName = delayConfig.getQueue() + "-dead-exchange";
        DirectExchange deadExchange = new DirectExchange(deadExchangeName, true, false);
        this.rabbitAdmin.declareExchange(deadExchange);
        defaultListableBeanFactory.registerSingleton(deadExchangeName, deadExchange);

        //deadTopic
        String deadTopicName = delayConfig.getQueue() + "-dead-topic";
        Binding deadBinding = BindingBuilder.bind(deadQueue).to(deadExchange).with(deadTopicName);
        this.rabbitAdmin.declareBinding(deadBinding);
        defaultListableBeanFactory.registerSingleton(deadTopicName, deadBinding);

        // These standard RabbitMQ arguments route a queue's rejected or expired messages to the
        // given exchange and key; here they are only stored, as a bean named
        // '<queue>-dead-queue-args'.
        Map<String, Object> map = new HashMap<>();
        map.put("x-dead-letter-exchange", deadExchangeName);
        map.put("x-dead-letter-routing-key", deadTopicName);
        String deadQueueArgsName = delayConfig.getQueue() + "-dead-queue-args";
        defaultListableBeanFactory.registerSingleton(deadQueueArgsName, map);

        RabbitTemplate deadTemplate = new RabbitTemplate(this.rabbitConnectionFactory);
        deadTemplate.setBeanName(delayConfig.getQueue() + "-dead-rabbit-template");

        // Exhausted messages republished here go to the dead exchange with key
        // '<queue>-dead-topic', which the binding above routes into the dead queue.
        RepublishMessageRecoverer republishMessageRecoverer = new RepublishMessageRecoverer(deadTemplate, deadExchangeName, deadTopicName);

        return republishMessageRecoverer;
    }

    /**
     * Declares the main queue under the configured queue name, a delayed-message exchange under
     * the configured exchange name, and a binding on the configured routing key.
     */
    private void initDelayQueue(DefaultListableBeanFactory defaultListableBeanFactory, DelayMqProperties.DelayConfig delayConfig) {

        log.info("{} initDelayQueue", delayConfig.getQueue());
        //delayQueue
        Queue delayQueue = new Queue(delayConfig.getQueue());
        this.rabbitAdmin.declareQueue(delayQueue);
        defaultListableBeanFactory.registerSingleton(delayConfig.getQueue(), delayQueue);

        //delayExchange
        Map<String, Object> args = new HashMap<>(1);
        // The delayed-message exchange type holds each message for its requested delay and then
        // routes it by this inner type; with direct, only an exact routing-key match reaches the
        // queue.
        args.put("x-delayed-type", "direct");
        // Durable and not auto-deleted; the declaration fails if the broker lacks the
        // x-delayed-message exchange type.
        CustomExchange delayExchange = new CustomExchange(delayConfig.getExchange(), "x-delayed-message", true, false, args);
        this.rabbitAdmin.declareExchange(delayExchange);
        defaultListableBeanFactory.registerSingleton(delayConfig.getQueue() + "-exchange", delayExchange);

        //delayBinding
        Binding binding = BindingBuilder.bind(delayQueue).to(delayExchange).with(delayConfig.getRoutingKey()).noargs();
        // The binding takes effect on the broker now; registerSingleton below only exposes the
        // object as a bean.
        this.rabbitAdmin.declareBinding(binding);
        // The exchange and binding beans are named after the queue, so a routing key or exchange
        // name may equal the queue's name.
        defaultListableBeanFactory.registerSingleton(delayConfig.getQueue() + "-binding", binding);
    }

    /**
     * 重试模板
     */
    private RetryTemplate initRabbitRetryTemplate(String queue, DelayMqProperties.Retry retry) {
        log.info("{} initRabbitRetryTemplate", queue);
        // The main-queue template combines exponential back-off between attempts, a fixed attempt
        // cap, and a listener that acks the delivery once the cap is reached.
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
                // retryCount counts failed attempts so far, so it equals maxAttempts only on the
                // last failure. For example, with maxAttempts 3, the first two failures only log
                // and the third one acks.
                if (retry.getMaxAttempts() == retryContext.getRetryCount()) {
                    log.warn("{} retryTemplate onError retryCount:{} 满足最大重试次数 手动ack", queue, retryContext.getRetryCount());
                    try {
                        // The container wraps listener exceptions, so the DelayMqException thrown
                        // by BaseDelayMqConsumer.tryToStrategyRetry appears as the cause; only it
                        // carries the channel and message needed to ack.
                        if (!(throwable.getCause() instanceof DelayMqException)) {
                            log.error("{} retryTemplate onError cause is not DelayMqException, skip ack", queue, throwable);
                            return;
                        }
                        DelayMqException delayMqException = (DelayMqException) throwable.getCause();
                        Channel channel = delayMqException.getChannel();
                        Message mqMessage = delayMqException.getMqMessage();
                        // Acking removes the original delivery from the queue, and the recoverer
                        // then republishes a copy to the error or dead exchange, so the message is
                        // kept but not redelivered here.
                        channel.basicAck(mqMessage.getMessageProperties().getDeliveryTag(), false);
                    } catch (IOException e) {
                        log.error("{} retryTemplate close basicAck IO异常 message:{} exception:{}", queue, e.getMessage(), e);
                    }
                }
            }
        });
        //设置策略
        retryTemplate.setBackOffPolicy(backOffPolicyByProperties(retry));
        //设置重试次数
        retryTemplate.setRetryPolicy(retryPolicyByProperties(retry));
        return retryTemplate;
    }

    /**
     * Copies the Duration settings into the policy as milliseconds. For example, initial 1000,
     * multiplier 2 and max 5000 give waits of 1000, 2000, 4000, then 5000 ms.
     */
    private ExponentialBackOffPolicy backOffPolicyByProperties(DelayMqProperties.Retry retry) {
        ExponentialBackOffPolicy exponentialBackOffPolicy = new ExponentialBackOffPolicy();
        // toMillis keeps the millisecond part: a 1500 ms setting stays 1500 ms here.
        long maxInterval = retry.getMaxInterval().toMillis();
        long initialInterval = retry.getInitialInterval().toMillis();
        double multiplier = retry.getMultiplier();
        //单位都是毫秒
        exponentialBackOffPolicy.setInitialInterval(initialInterval);
        exponentialBackOffPolicy.setMaxInterval(maxInterval);
        exponentialBackOffPolicy.setMultiplier(multiplier);
        return exponentialBackOffPolicy;
    }

    /**
     * maxAttempts includes the first call: 3 means one call plus up to two retries.
     */
    private SimpleRetryPolicy retryPolicyByProperties(DelayMqProperties.Retry retry) {
        SimpleRetryPolicy simpleRetryPolicy = new SimpleRetryPolicy();
        int maxAttempts = retry.getMaxAttempts();
        simpleRetryPolicy.setMaxAttempts(maxAttempts);
        return simpleRetryPolicy;
    }

    /**
     * 重试模板
     */
    private RetryTemplate initRabbitErrorQueueRetryTemplate(String queue, DelayMqProperties.ErrorQueueRetry retry) {
        log.info("{} initRabbitErrorQueueRetryTemplate", queue);
        // Works like the main template, but it is fed by errorQueueRetry and ends in a nack
        // instead of an ack.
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
                // Fires on the final failure, as in the main template; for example, with
                // maxAttempts 2 the nack follows the second failure.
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
                        // A nack with requeue false drops the delivery from the error queue, while
                        // the dead recoverer publishes its copy to the dead exchange.
                        channel.basicNack(mqMessage.getMessageProperties().getDeliveryTag(), false, false);
                    } catch (IOException e) {
                        log.error("{} errorQueueRetryTemplate close basicNack IO异常 message:{} exception:{}", queue, e.getMessage(), e);
                    }
                }

            }
        });
        //设置策略
        errorQueueRetryTemplate.setBackOffPolicy(backOffPolicyByErrorQueueProperties(retry));
        //设置重试次数
        errorQueueRetryTemplate.setRetryPolicy(retryPolicyByErrorQueueProperties(retry));
        return errorQueueRetryTemplate;
    }

    /**
     * Millisecond copy of the errorQueueRetry back-off. For example, initial 500, multiplier 3 and
     * max 4000 give waits of 500, 1500, then 4000 ms.
     */
    private ExponentialBackOffPolicy backOffPolicyByErrorQueueProperties(DelayMqProperties.ErrorQueueRetry retry) {
        ExponentialBackOffPolicy exponentialBackOffPolicy = new ExponentialBackOffPolicy();
        // Same millisecond conversion as the main retry: a 2500 ms setting stays 2500 ms.
        long maxInterval = retry.getMaxInterval().toMillis();
        long initialInterval = retry.getInitialInterval().toMillis();
        double multiplier = retry.getMultiplier();
        //单位都是毫秒
        exponentialBackOffPolicy.setInitialInterval(initialInterval);
        exponentialBackOffPolicy.setMaxInterval(maxInterval);
        exponentialBackOffPolicy.setMultiplier(multiplier);
        return exponentialBackOffPolicy;
    }

    /**
     * As in retryPolicyByProperties, the cap includes the first call, so a cap of 1 means no retry
     * at all.
     */
    private SimpleRetryPolicy retryPolicyByErrorQueueProperties(DelayMqProperties.ErrorQueueRetry retry) {
        SimpleRetryPolicy simpleRetryPolicy = new SimpleRetryPolicy();
        int maxAttempts = retry.getMaxAttempts();
        simpleRetryPolicy.setMaxAttempts(maxAttempts);
        return simpleRetryPolicy;
    }
}
