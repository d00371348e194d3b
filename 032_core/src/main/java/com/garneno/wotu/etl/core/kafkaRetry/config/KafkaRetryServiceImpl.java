/*
 * Sends failed Kafka messages on for later handling. consumerLater and commitSingleMsg wrap a
 * failed message's size, data array and error text in a KafkaRetryRecord. They route it to the
 * retry topic with a next-consume time, or to the dead-letter topic once the retry schedule is
 * used up, reading topic names from ZookeeperService.ENV_MAP on each call. KafkaTemplates are
 * cached per broker list, while markLog hands plain strings to a thread that borrows one of 50
 * pooled KafkaProducers.
 */
package com.garneno.wotu.etl.core.kafkaRetry.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.garneno.wotu.etl.core.ZookeeperService;
import com.garneno.wotu.etl.core.kafkaRetry.entity.KafkaRetryRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.support.serializer.JsonSerializer;
import org.springframework.stereotype.Service;

/**
 * The Spring bean and the object returned by getInstance are separate instances, and each has its
 * own template cache.
 */
@Service
public class KafkaRetryServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(KafkaRetryServiceImpl.class);
    private static KafkaRetryServiceImpl instance = new KafkaRetryServiceImpl();

    public static KafkaRetryServiceImpl getInstance() {
        if (instance == null) {
            return new KafkaRetryServiceImpl();
        }
        return instance;
    }


    /**
     * 重试间隔秒 10s，2m,5m
     */
    private final static int[] RETRY_INTERVAL_SECONDS = new int[]{10, 120, 300};

    /**
     * 投递失败时的最大重试次数
     */
    public final static int RETRY_TIME = 10;


    /**
     * Each call builds a new factory with string keys, JSON values, gzip, one retry and acks -1,
     * which waits for all in-sync replicas. templateFor caches the result so this runs once per
     * broker list.
     */
    public ProducerFactory<Object, Object> producerFactory(List<String> brokerList) {
        Map<String, Object> configs = new HashMap<>();
        configs.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, brokerList);
        configs.put("retries", 1);
        configs.put("batch.size", 50);
        configs.put("linger.ms", 1);
        configs.put("buffer.memory", 335544320L);
        configs.put("compression.type", "gzip");
        configs.put("key.serializer", StringSerializer.class);
        configs.put("value.serializer", JsonSerializer.class);
        configs.put("acks", "-1");//写入ack
        return new DefaultKafkaProducerFactory<>(configs);
    }

    /**
     * Keyed by broker list, where list equality compares elements in order, so [a, b] and [b, a]
     * get separate templates.
     */
    private final Map<List<String>, KafkaTemplate> templates = new ConcurrentHashMap<>();

    private KafkaTemplate templateFor(List<String> brokerList) {
        // Copying the key keeps later changes to the caller's list from altering a stored key.
        // computeIfAbsent on a ConcurrentHashMap builds each template at most once, even under
        // concurrent calls.
        return templates.computeIfAbsent(new ArrayList<>(brokerList), b -> new KafkaTemplate(this.producerFactory(b)));
    }

    /**
     * Sends the message's size and data plus the exception text to "<prefix>-eltExceptionMsg" with
     * no key. Unlike consumerLater, it sets no topic, original key or retry count.
     */
    public void markExceptionMsg(ConsumerRecord<String, String> record,List<String> brokerList,String exception){
        String prefix = ZookeeperService.ENV_MAP.get("prefix");
        KafkaTemplate template = templateFor(brokerList);
        JSONObject msg = JSONObject.parseObject(record.value());
        KafkaRetryRecord retryRecord = new KafkaRetryRecord();
        Integer size = msg.getInteger("size");
        JSONArray data = msg.getJSONArray("data");
        retryRecord.setSize(size);
        retryRecord.setData(data);
        retryRecord.setMarkMsg(exception);
        // Round-tripping through a string turns the bean into a JSONObject for the template's
        // JsonSerializer.
        JSONObject markMsg = JSONObject.parseObject(JSON.toJSONString(retryRecord));
        template.send(prefix + "-" + "eltExceptionMsg", markMsg);
    }

    /**
     * Returns as soon as the thread starts, so the caller never learns whether delivery succeeded.
     */
    public void markLog(String topic, String key, Object obj){

        // A topic of the form a%b becomes a-b after the literal 增量 is replaced with newInc, e.g.
        // "x%增量" gives "x-newInc". Only the first two parts survive, so "a%b%c" gives "a-b".
        if(StringUtils.isNotBlank(topic) && topic.contains("%")){
            topic = topic.replaceAll("增量","newInc");
            topic = topic.split("%")[0] + "-" + topic.split("%")[1];
        }

        String msg = JSON.toJSONString(obj);
        // A non-blank key gives "key:json", e.g. key k1 with object {"a":1} gives k1:{"a":1}.
        if(StringUtils.isNotBlank(key)){
            msg = key + ":" + JSON.toJSONString(obj);
        }

        SendThread sendThread = new SendThread(topic,msg);
        sendThread.start();
    }

    /**
     * Pool shared by every SendThread. Its capacity equals producerNum, so all 50 producers fit,
     * and take() blocks while all of them are lent out.
     */
    public  static  BlockingQueue<KafkaProducer<String, String>> queue = new LinkedBlockingQueue<>(50);
    public final static int producerNum = 50;
    static {

        Properties p = new Properties();
        p.put("bootstrap.servers", System.getenv().getOrDefault("WOTU_ETL_RETRY_BROKERS", "127.0.0.1:9092"));
        p.put("retries", 1);
        p.put("batch.size", 50);
        p.put("linger.ms", 1);
        p.put("buffer.memory", 33554432);
        //max.request.size
        p.put("max.request.size",10485760);
        p.put("key.serializer", StringSerializer.class);
        p.put("value.serializer", StringSerializer.class);
        p.put("compression.type", "gzip");
        p.put("acks", "-1");
        for (int i = 0; i < producerNum; i++) {
            KafkaProducer kafkaProducer = new KafkaProducer<>(p);
            queue.add(kafkaProducer);
        }
    }
    static class SendThread extends Thread{

        Object msg;
        String topic;

        public SendThread(String topic,Object msg){

            this.msg = msg;
            this.topic = topic;
        }

        @Override
        public void run() {
            ProducerRecord record = new ProducerRecord(topic,msg);
            try {
                int retryTimes = 0;
                boolean res = false;

                // Blocks until a producer is free, so a 51st concurrent send waits here.
                KafkaProducer<String, String> kafkaProducer = queue.take();
                String recordStr = JSON.toJSONString(record);
                Exception ePrint = null;
                do{
                    try {
                        // Only an exception thrown by this call itself is caught and counted. On
                        // success the producer goes back to the pool straight away.
                        kafkaProducer.send(record);
                        queue.put(kafkaProducer);
                        res = true;
                    }catch (Exception e){
                        ePrint = e;
                        System.out.println("重试次数："+retryTimes+"投递发生异常：进行重试" + e.getMessage());

                        retryTimes++;
                    }


                    // After RETRY_TIME (10) thrown attempts, the loop prints the record, returns
                    // the producer and ends, and the message is dropped.
                    if(retryTimes>=RETRY_TIME){
                        ePrint.printStackTrace();
                        System.out.println("重试次数："+retryTimes+"投递发异常："+recordStr);
                        queue.put(kafkaProducer);
                        res = true;
                    }
                }while(!res);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reschedules a failed consumed record. While retry N still has an interval, the record goes
     * to the retry topic with key retry_N and a nextTime in epoch milliseconds. After that, it
     * goes to the dead-letter topic keyed by the error text.
     */
    public void consumerLater(ConsumerRecord<String, String> record,List<String> brokerList,String errorMsg){


        String retryTopic = ZookeeperService.ENV_MAP.get("retryTopic");
        System.out.println("retryTopic = " + retryTopic);
        String dltTopic = ZookeeperService.ENV_MAP.get("dltTopic");
        System.out.println("dltTopic = " + dltTopic);
        KafkaTemplate template = templateFor(brokerList);

        try {

            log.debug("=========================Pre Step 2=============================================");

            //返回值 KafkaRetryRecord 将一行数据合成,以topic拼装消息和数据，组成数据进入重试队列
            KafkaRetryRecord retryRecord = new KafkaRetryRecord();
            retryRecord.setTopic(record.topic());
            retryRecord.setKey(record.key());
            JSONObject msg = JSONObject.parseObject(record.value());
            Integer size = msg.getInteger("size");
            JSONArray data = msg.getJSONArray("data");
            retryRecord.setSize(size);
            retryRecord.setData(data);
            retryRecord.setMarkMsg(errorMsg);
            // A message without retryTimes starts at 0, and otherwise its stored count plus one is
            // used. With intervals {10,120,300}: no field gives 0 and a 10 s delay, 0 gives 1 and
            // 120 s, 1 gives 2 and 300 s, and 2 gives 3, which has no interval and goes to the
            // dead-letter topic.
            int retryTimes = 0;
            if (msg.containsKey("retryTimes")) {
                retryTimes = msg.getIntValue("retryTimes") + 1;
            }

            //不够3次，需要在retryTIme秒后重试
            Date nextConsumerTime = getNextConsumerTime(retryTimes);

            if (nextConsumerTime == null) {
                retryRecord.setRetryTimes(retryTimes);
                String dltMsg = JSON.toJSONString(retryRecord);
                JSONObject dltMsgStr = JSONObject.parseObject(dltMsg);
                log.info("========>D=====>L=======>T-------retryTimes is " + retryTimes + "=============dltMsgStr" + dltMsgStr);
                template.send(dltTopic, errorMsg, dltMsgStr);
            }else {
                retryRecord.setNextTime(nextConsumerTime.getTime());
                retryRecord.setRetryTimes(retryTimes);
                String valStr = JSON.toJSONString(retryRecord);
                JSONObject sendVaule = JSONObject.parseObject(valStr);
                log.info("=========================Pre Step 3=异常数据到重试队列============投递topic=is " + retryTopic + "=====key=is" + " retry_"+retryTimes + "=====sendVaule=is " + sendVaule);
                template.send(retryTopic,"retry_"+retryTimes,sendVaule);
            }
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so parse or send errors reach the
            // caller.
            log.info("====================>consumerLater--=====Exception=======================------");
            throw e;
        }
    }

    /**
     * Same routing as consumerLater, but takes topic, key and value as strings instead of a
     * ConsumerRecord. Changes to the schedule or the record layout belong in both methods.
     */
    public void commitSingleMsg(String topic, String key, String value,List<String> brokerList,String errorMsg){


        String retryTopic = ZookeeperService.ENV_MAP.get("retryTopic");
        String dltTopic = ZookeeperService.ENV_MAP.get("dltTopic");
        KafkaTemplate template = templateFor(brokerList);

        try {

            log.debug("=========================Pre Step 2=============================================");

            //返回值 KafkaRetryRecord 将一行数据合成,以topic拼装消息和数据，组成数据进入重试队列
            KafkaRetryRecord retryRecord = new KafkaRetryRecord();
            retryRecord.setTopic(topic);
            retryRecord.setKey(key);
            JSONObject msg = JSONObject.parseObject(value);
            Integer size = msg.getInteger("size");
            JSONArray data = msg.getJSONArray("data");
            retryRecord.setSize(size);
            retryRecord.setData(data);
            retryRecord.setMarkMsg(errorMsg);
            int retryTimes = 0;
            if (msg.containsKey("retryTimes")) {
                retryTimes = msg.getIntValue("retryTimes") + 1;
            }

            //不够3次，需要在retryTIme秒后重试
            Date nextConsumerTime = getNextConsumerTime(retryTimes);

            if (nextConsumerTime == null) {
                retryRecord.setRetryTimes(retryTimes);
                String dltMsg = JSON.toJSONString(retryRecord);
                JSONObject dltMsgStr = JSONObject.parseObject(dltMsg);
                log.info("========>D=====>L=======>T-------retryTimes is " + retryTimes + "=============dltMsgStr" + dltMsgStr);
                template.send(dltTopic, errorMsg, dltMsgStr);
            }else {
                retryRecord.setNextTime(nextConsumerTime.getTime());
                retryRecord.setRetryTimes(retryTimes);
                String valStr = JSON.toJSONString(retryRecord);
                JSONObject sendVaule = JSONObject.parseObject(valStr);
                log.info("=========================Pre Step 3=异常数据到重试队列============投递topic=is " + retryTopic + "=====key=is" + " retry_"+retryTimes + "=====sendVaule=is " + sendVaule);
                template.send(retryTopic,"retry_"+retryTimes,sendVaule);
            }
        } catch (Exception e) {
            log.info("====================>consumerLater--=====Exception=======================------");
            throw e;
        }
    }
    /**
     * Returns the current time plus RETRY_INTERVAL_SECONDS[retryTimes] seconds, or null once
     * retryTimes reaches the table length of 3, which callers treat as the dead-letter signal. For
     * example, retryTimes 1 gives now + 120 s.
     */
    private Date getNextConsumerTime(int retryTimes) {
        if (RETRY_INTERVAL_SECONDS.length <= retryTimes) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, RETRY_INTERVAL_SECONDS[retryTimes]);
        return calendar.getTime();
    }
}
