/*
 * Records the outcome of sends made through KafkaProducer in a KafkaReport table. Both callbacks
 * keep the default logging, build a report from the producer record, and pass it to save, where a
 * blank error message means success. save keeps one row per key and message type. A later send of
 * the same pair updates that row instead of inserting a new one, and each failure raises its retry
 * count.
 */
package com.garneno.wotu.mq.kafka.persist;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.mq.kafka.persist.dao.KafkaReportMapper;
import com.garneno.wotu.mq.kafka.persist.model.KafkaReport;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.kafka.support.LoggingProducerListener;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * 生产者监听
 *
 */
@Component
public class PersistProducerListener<K, V> extends LoggingProducerListener<K, V>{

	private static final Logger log = LoggerFactory.getLogger(PersistProducerListener.class) ;

	/**
	 * Supplies the broker list written to each report.
	 */
	@Autowired
	private KafkaProperties properties;

	@Autowired
	private KafkaReportMapper mapper;
	
	 
	@Override
	public void onSuccess(ProducerRecord<K, V> producerRecord,
			RecordMetadata recordMetadata) {
		super.onSuccess(producerRecord, recordMetadata);
		 
		KafkaReport report = new KafkaReport();
		report.setMessage(YvanUtil.toJson(producerRecord.value()));
		// nullSafeToString stores a null key as the text null, so in save all keyless sends of one
		// message type share one row.
		report.setKey(ObjectUtils.nullSafeToString(producerRecord.key()));
		// Value must be non-null here, because getClass is called on it. A null key has no key type.
		report.setKeyType(producerRecord.key() == null ? null : producerRecord.key().getClass().getTypeName());
		report.setMessageType(producerRecord.value().getClass().getTypeName());
		// On success, topic, partition and offset come from the broker's metadata.
		report.setTopic(recordMetadata.topic());
		report.setPartition(recordMetadata.partition());
		report.setOffset(recordMetadata.offset());
		report.setBroker(String.join(",", properties.getBootstrapServers()));
		 
		// An empty error message marks the send as successful in save.
		save(report, "");
	}

	@Override
	public void onError(ProducerRecord<K, V> producerRecord,
			RecordMetadata recordMetadata, Exception exception) {
		super.onError(producerRecord, recordMetadata, exception);
		
		KafkaReport report = new KafkaReport();
		report.setMessage(new JsonWapper(producerRecord.value()).toString());
		report.setKey(ObjectUtils.nullSafeToString(producerRecord.key()));
		report.setKeyType(producerRecord.key() == null ? null : producerRecord.key().getClass().getTypeName());
		report.setMessageType(producerRecord.value().getClass().getTypeName());
		// On error, topic and partition come from the record itself; an unassigned partition is
		// stored as 0 and no offset is set.
		report.setTopic(producerRecord.topic());
		report.setPartition(producerRecord.partition() == null ? 0 : producerRecord.partition());
		// 未单独配置生产者地址时使用全局地址
		List<String> servers = properties.getProducer().getBootstrapServers();
		// Producer-specific bootstrap servers take priority, and the global list is used when they
		// are unset; onSuccess uses only the global list.
		if (servers == null) {
			servers = properties.getBootstrapServers();
		}
		report.setBroker(String.join(",", servers));
		
		// A null or blank exception message makes save record the send as successful.
		save(report, exception.getMessage());
	}
	 
	private void save(KafkaReport report, String errorMessage) {
		
		boolean isSendSuccess = true;
		if(!StringUtils.isBlank(errorMessage)) {
			isSendSuccess = false;
        }

		// The key plus the message type identifies a stored row.
		QueryWrapper<KafkaReport> queryWrapper = new QueryWrapper();
		queryWrapper.lambda().eq(KafkaReport::getKey, report.getKey());
		queryWrapper.lambda().eq(KafkaReport::getMessageType, report.getMessageType());
		KafkaReport exsit = mapper.selectOne(queryWrapper);
		if(exsit != null) {
			exsit.setTopic(report.getTopic());
			exsit.setPartition(report.getPartition());
			exsit.setOffset(report.getOffset());
			exsit.setSendSuccess(isSendSuccess);
			// Only failures overwrite the error reason and add one to the retry count. A later
			// success sets the flag but keeps both values. For example, a first failure inserts a
			// row, and two further failures raise its count by 2.
			if(!isSendSuccess) {
				exsit.setErrorReason(errorMessage);
				exsit.setRetryCount(exsit.getRetryCount() + 1);
			}
			exsit.setLastSendTime(new Date(System.currentTimeMillis()));

			// The update is filtered by the same key and message type as the lookup.
			UpdateWrapper<KafkaReport> updateWrapper = new UpdateWrapper();
			updateWrapper.lambda().eq(KafkaReport::getKey, report.getKey());
			updateWrapper.lambda().eq(KafkaReport::getMessageType, report.getMessageType());
			mapper.update(exsit, updateWrapper);
		} else {
			// A new row gets the success flag, the error reason on failure and the send time; the
			// retry count keeps KafkaReport's default.
			report.setSendSuccess(isSendSuccess);
			if(!isSendSuccess) {
				report.setErrorReason(errorMessage);
			}
			report.setLastSendTime(new Date(System.currentTimeMillis()));
			mapper.insert(report);
		}
	}


	/**
	 * Returns the piece after the last match, so a_F_2 with _F_ gives 2. String.split drops
	 * trailing empty pieces, so a_F_ gives a.
	 */
	public static String splitLast(String str, String regex) {
		return str.split(regex)[str.split(regex).length - 1];
	}

	public static void main(String[] args) {
		StringUtils.split("~", "~");
	}
}
