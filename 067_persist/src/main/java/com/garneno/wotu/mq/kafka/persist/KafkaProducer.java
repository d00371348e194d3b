/*
 * Kafka template that forces keyed sends and attaches PersistProducerListener, so each send result
 * gets recorded.
 */
package com.garneno.wotu.mq.kafka.persist;

import com.garneno.wotu.kafka.KafkaEventTemplate;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.support.SendResult;
import org.springframework.stereotype.Component;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * 复写producer，接管所有的提供listener
 *
 */
@Component
public class KafkaProducer<K, V> extends KafkaEventTemplate<K, V> implements InitializingBean {


	@Autowired
	private PersistProducerListener listener;
	
	/**
	 * Rejects the keyless overload; the key is what the listener uses to find a stored row.
	 */
	public ListenableFuture<SendResult<K, V>> send(String topic, V data) {
		throw new UnsupportedOperationException("key必填");
	}
	 
	@Autowired
    public KafkaProducer(ProducerFactory<K, V> producerFactory) {
        super(producerFactory);
    }
	
	@Override
	public void afterPropertiesSet() throws Exception {
		// Set here, not in the constructor, because the field-injected listener exists only after
		// injection.
		setProducerListener(this.listener);
	}

	
}
