/*
 * Turns a raw broker delivery into a typed object and settles it by hand. The UTF-8 body is parsed
 * as JSON into the given class and handed to the caller's callback, and the delivery tag is then
 * acked or nacked on the given channel depending on how the callback ended. Success and
 * BusinessException both ack, so the message leaves the queue. Any other exception nacks it,
 * requeuing only a first delivery. Callers need manual acknowledgement, since this method settles
 * each delivery itself.
 */
package com.garneno.wotu.ex.mq.delay.consumer;

import cn.hutool.core.util.StrUtil;

import com.google.gson.Gson;
import com.garneno.wotu.ex.exception.BusinessException;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;

public class DelayMqConsumerManager<T> {
    private static final Logger log = LoggerFactory.getLogger(DelayMqConsumerManager.class);
    private static final Gson GSON = new Gson();

    /**
     * @param note      调用位置
     * @param clazz     对象格式
     */
    public static <T> void onMessage(String note, Message message, Channel channel, Class<T> clazz, IMessageCallback<T> messageCallback) {
        String prefix = StrUtil.format("DelayMqConsumerManager.onMessage {}", note);
        log.info(prefix);

        // Set only after the callback returns normally. The success ack is done below, outside the
        // try, so an ack failure is only logged and never caught as a processing error and nacked.
        boolean flag = false;
        try {
            T t = GSON.fromJson(new String(message.getBody(), StandardCharsets.UTF_8), clazz);
            messageCallback.onBusiness(t);
            flag = true;
        } catch (Exception exception) {
            if (exception instanceof BusinessException) {
                try {
                    // A business failure is treated as final. The message is acked so the broker
                    // does not redeliver it, and the callback is told afterward.
                    channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
                } catch (IOException e) {
                    log.error(StrUtil.format("{} basicAck IO异常 " + "message:{} exception:{}", prefix), e.getMessage(), e);
                }
                log.warn(StrUtil.format("{} 业务异常 " + "message:{} exception:{}", prefix), exception.getMessage(), exception);
                messageCallback.onBusinessException((BusinessException) exception);
            } else {
                log.error(StrUtil.format("{} 异常 " + "message:{} exception:{}", prefix), exception.getMessage(), exception);
                try {
                    // Any other failure returns the message to the queue once; if it fails again on
                    // redelivery it is rejected without requeue.
                    boolean requeue = !Boolean.TRUE.equals(message.getMessageProperties().getRedelivered());
                    // A missing redelivered flag counts as a first delivery, so such a message is
                    // requeued.
                    channel.basicNack(message.getMessageProperties().getDeliveryTag(), false, requeue);
                } catch (IOException e) {
                    log.error(StrUtil.format("{} basicNack IO异常 " + "message:{} exception:{}", prefix), e.getMessage(), e);
                }
            }
        }

        if (flag) {
            try {
                channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
            } catch (IOException e) {
                log.error(StrUtil.format("{} basicAck IO异常 " + "message:{} exception:{}", prefix), e.getMessage(), e);
            }
        }
    }

    /**
     * 回调函数
     */
    public interface IMessageCallback<T> {
        void onBusiness(T t);

        void onBusinessException(BusinessException e);
    }
}
