package com.garneno.wotu.ex.rabbitmq.delay;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.ex.mq.delay.DelayMqException;
import com.garneno.wotu.ex.mq.delay.DelayMqProperties;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.listener.api.ChannelAwareMessageListener;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @description 延迟消息消费者基类
 * 1. 监听消息，解析消息并回调具体子类实现的消费方法 {@link #onMessage(Object)} 进行对应的业务逻辑处理
 * 2. 正常处理，返回 {@link Action#ACCEPT} 成功消费,系统会进行 basicAck 操作
 * 3. 消息需要继续消费(默认处理为basicNack操作，进行消息重发),由子类决定，返回 {@link Action#RETRY} 消息重试需要重新处理
 * 4. 消息异常设置手动处理，抛出异常
 * 5. 消息异常不使用延迟队列重试相关功能，返回 {@link Action#REJECT} 直接丢弃
 * 6. 消息异常，继续后续处理
 */
@Slf4j
public abstract class BaseDelayMqConsumer<T> implements ChannelAwareMessageListener {
    @Autowired
    private DelayMqProperties delayMqProperties;

    /**
     * Set while the base constructor runs, before subclass fields exist, so getQueueName and
     * getDataClazz must not read subclass instance state.
     */
    private String queueName = this.getQueueName();
    private Class<T> clazz = this.getDataClazz();

    @Override
    public void onMessage(Message message, Channel channel) throws Exception {
        // Parsing happens outside the try block, so a body that fails to parse escapes before any
        // ack, nack or retry step.
        T entity = JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8), clazz);

        //日志打印
        String msg = StrUtil.format("{} BaseDelayMqConsumer.onMessage", this.queueName);
        log.info(msg);
        Action action = Action.RETRY;
        // Marks that the catch block already ran the retry strategy. Action stays RETRY after an
        // exception, so without this flag the finally block would run it a second time.
        boolean haveTry = false;
        try {
            //    子类进行具体实现的业务逻辑处理
            action = onMessage(entity);
        } catch (Exception e) {
            haveTry = true;
            log.error("{} 异常 message:{} exception:{}", msg, e.getMessage(), e);
            tryToStrategyRetry(message, channel, msg, e);
        } finally {
            //basicAck 确认接收，手动签收，消费成功
            if (Action.ACCEPT.equals(action)) {
                channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
            }
            //消息重试，执行重试策略
            else if (Action.RETRY.equals(action) && !haveTry) {
                tryToStrategyRetry(message, channel, msg, new Exception("Action.RETRY"));
            }
            //basicNack 消息直接丢弃，不进行最大次数重试
            else if (Action.REJECT.equals(action)) {
                channel.basicNack(message.getMessageProperties().getDeliveryTag(), false, false);
            }
            //basicRecover
            else if (Action.PASS.equals(action)) {
                // Requeues only this message; other unacknowledged messages on the channel are untouched.
                channel.basicNack(message.getMessageProperties().getDeliveryTag(), false, true);
            }
        }

    }

    /**
     * Throwing DelayMqException hands the message to the container's retry advice; it carries the
     * channel and message so the retry listener can settle the delivery.
     */
    private void tryToStrategyRetry(Message message, Channel channel, String msg, Exception e) throws DelayMqException {
        for (DelayMqProperties.DelayConfig delayConfig : this.delayMqProperties.getConfigs()) {
            //开启策略重试
            boolean retryCondition = delayConfig.getQueue().equals(this.queueName) && delayConfig.getEnableRetry();
            //开启策略错误队列重试
            String errorQueue = delayConfig.getQueue() + "-error-queue";
            // A consumer on "<queue>-error-queue" uses the error-queue retry flag of the config it
            // was derived from.
            boolean errorQueueRetryCondition = errorQueue.equals(this.queueName) && delayConfig.getEnableErrorQueueRetry();
            if (retryCondition || errorQueueRetryCondition) {
                log.warn("{} 开始重试抛出异常执行重试策略", this.queueName);
                throw new DelayMqException(e.getMessage(), e, message, channel);
            }
        }
        try {
            log.warn("{} 未开启重试策略，开始执行basicNack", this.queueName);
            // requeue=true puts the message straight back on the queue, so a failure that keeps
            // repeating is redelivered with no delay.
            channel.basicNack(message.getMessageProperties().getDeliveryTag(), false, true);
        } catch (IOException ex) {
            log.error(StrUtil.format("{} basicNack IO异常 message:{} exception:{}", msg), ex.getMessage(), ex);
        }
    }

    /**
     * 消息消费方法，由具体类进行实现
     * 1. 消费消息处理,设置消费消费结果，具体消费状态由业务侧决定
     * 2. 消息丢弃，设置消息状态为 Action.REJECT 系统会进行 basicNack 操作,消息不再重发
     * 3. 消息异常，设置消息直接丢弃，后续处理由业务侧决定
     * 4. 消息需要继续消费(默认处理为basicNack操作，进行消息重发),由子类决定，返回 {@link Action#RETRY} 消息重试需要重新处理
     *    消息异常设置手动处理时--- 抛出异常，此时会执行重试策略，未开启重试策略则进行 basicNack 操作，消息重新入队
     *
     * @param entity 消息体转换得到的class对象
     * @return 异常状态消息处理时 设置返回状态 {@link Action#ACCEPT} 系统会进行 basicAck 操作 成功消费 {@link Action#REJECT} 系统会进行 basicNack 操作 消息丢弃
     * @throws Exception 消息异常设置手动处理时--- 抛出异常
     */
    abstract protected Action onMessage(T entity) throws Exception;

    /**
     * 用户设置消息监听的队列名称，子类定义
     *
     * @return mq队列名称
     */
    abstract protected String getQueueName();

    /**
     * 用户设置消息对应class对象，子类定义
     *
     * @return 消费消息对应class对象
     */
    abstract protected Class<T> getDataClazz();

}
