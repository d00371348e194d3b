/*
 * Base listener for one RabbitMQ queue. It reads each message body as UTF-8 JSON into the
 * subclass's data type, passes it to the subclass's onMessage, and turns the returned Action into
 * an ack or nack on the same channel. Both thrown exceptions and RETRY results go through
 * tryToStrategyRetry. That method either throws a DelayMqException when a matching
 * DelayMqProperties config enables retry, or requeues the message with basicNack.
 */
package com.garneno.wotu.ex.mq.delay;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.ex.exception.BusinessException;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.listener.api.ChannelAwareMessageListener;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseDelayMqConsumer<T> implements ChannelAwareMessageListener {
    private static final Logger log = LoggerFactory.getLogger(BaseDelayMqConsumer.class);

    /**
     * Injected after construction and read only by tryToStrategyRetry, so the retry settings are
     * looked up on every failed delivery.
     */
    @Autowired
    private DelayMqProperties delayMqProperties;
    /**
     * Both hook results are captured once per instance when it is constructed, and every later
     * lookup reads these fields instead of calling the hooks again.
     */
    private String queueName = getQueueName();
    /**
     * 数据类型
     */
    private Class<T> clazz = getDataClazz();

    @Override
    public void onMessage(Message message, Channel channel) throws Exception {
        T t = JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8), clazz);
        String note = StrUtil.format("{} BaseDelayMqConsumer.onMessage", queueName);
        log.info(note);
        //是否尝试过异常重试
        boolean haveTry = false;

        // RETRY is the default so that a throwing subclass call leaves action unchanged. haveTry
        // then stops the finally block from running the retry strategy a second time.
        Action action = Action.RETRY;
        try {
            action = onMessage(t);
        } catch (Exception e) {
            haveTry = true;
            log.error("{} 异常 message:{} exception:{}", note, e.getMessage(), e);
            // If this throws DelayMqException, the finally block still runs but does nothing,
            // because action is RETRY and haveTry is true. The exception then propagates out of
            // onMessage.
            tryToStrategyRetry(message, channel, note, e);
        } finally {
            if (Action.ACCEPT.equals(action)) {
                channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
            } else if (Action.RETRY.equals(action) && !haveTry) {
                tryToStrategyRetry(message, channel, note, new BusinessException("Action.RETRY"));
            } else if (Action.REJECT.equals(action)) {
                // With requeue false the broker does not put the message back on this queue.
                channel.basicNack(message.getMessageProperties().getDeliveryTag(), false, false);
            } else if (Action.PASS.equals(action)) {
                // Requeues only this message; other unacknowledged messages on the channel are untouched.
                channel.basicNack(message.getMessageProperties().getDeliveryTag(), false, true);
            }
        }
    }

    /**
     * 尝试执行重试策略
     *
     * @param message   消息
     * @param channel   通道
     * @param note      消息点
     * @param exception 异常
     * @throws DelayMqException
     */
    private void tryToStrategyRetry(Message message, Channel channel, String note, Exception exception) throws DelayMqException {
        // 查看是否开启重试
        List<DelayMqProperties.DelayConfig> configs = delayMqProperties.getConfigs();
        for (DelayMqProperties.DelayConfig delayConfig : configs) {
            // 属于该消费者
            boolean retryCondition = delayConfig.getQueue().equals(queueName) && delayConfig.getEnableRetry();
            // 判断该消费是否为死信队列且死信队列的重试条件同时满足
            String errorQueueName = delayConfig.getQueue() + "-error-queue";
            // Example: a config with queue order also matches a consumer on order-error-queue, and
            // then the enableErrorQueueRetry flag decides instead of enableRetry.
            boolean errorQueueRetryCondition = errorQueueName.equals(queueName) && delayConfig.getEnableErrorQueueRetry();
            // 开启任意一种重试策略都会抛异常重试
            if (retryCondition || errorQueueRetryCondition) {
                // 开启重试仅抛出异常后续由重试拦截器处理
                log.warn("{} 开始重试抛出异常执行重试策略", queueName);
                // The first matching enabled config wins, and the exception carries the message
                // and channel.
                throw new DelayMqException(exception.getMessage(), exception, message, channel);
            }
        }
        // 未开启该队列的消息消费重试策略，直接重回队列
        try {
            log.warn("{} 未开启重试策略，开始执行basicNack", queueName);
            // Reached when the list is empty or no config matches with its flag enabled; the
            // message goes back to the queue for redelivery.
            channel.basicNack(message.getMessageProperties().getDeliveryTag(), false, true);
        } catch (IOException e) {
            log.error(StrUtil.format("{} basicNack IO异常 message:{} exception:{}", note), e.getMessage(), e);
        }
    }

    /**
     * 自定义逻辑，main logic
     *
     * @param t 方法参数
     * @return Action
     * @throws Exception Exception
     */
    protected abstract Action onMessage(T t) throws Exception;

    /**
     * 队列名
     *
     * @return String
     */
    protected abstract String getQueueName();

    /**
     * 获取数据类型
     *
     * @return Class<T>
     */
    protected abstract Class<T> getDataClazz();

}
