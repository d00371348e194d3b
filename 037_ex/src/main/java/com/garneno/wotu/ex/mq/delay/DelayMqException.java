/*
 * A checked exception that carries the AMQP message and the channel it arrived on. The retry
 * listeners in the bean-factory setup use them to ack or nack that delivery after the final
 * attempt.
 */
package com.garneno.wotu.ex.mq.delay;

import com.rabbitmq.client.Channel;

import org.springframework.amqp.core.Message;

public class DelayMqException extends Exception {

  public DelayMqException(String message, Throwable cause, Message mqMessage, Channel channel){
    super(message, cause);
    this.channel = channel;
    this.mqMessage = mqMessage;
  }


  private Message mqMessage;

  private Channel channel;

  public Channel getChannel() {
    return channel;
  }

  public void setChannel(Channel channel) {
    this.channel = channel;
  }

  public Message getMqMessage() {
    return mqMessage;
  }

  public void setMqMessage(Message mqMessage) {
    this.mqMessage = mqMessage;
  }
}
