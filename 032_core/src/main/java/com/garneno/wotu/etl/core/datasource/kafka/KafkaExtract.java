/*
 * Reads change-event messages from a Kafka topic and passes the rows in each message to a load
 * callback. extract starts a named thread that runs doExtract, and doExtract builds workLimit
 * consumers through initKafkaConsumer, each polled by its own thread. Every poll batch goes
 * through saveToDb, which turns each record into row maps with getTransferMap and hands them to
 * the callback through doTask; records that fail are passed to KafkaRetryServiceImpl.
 * initKafkaConsumer resolves brokers, group id and topic, and stores the brokers in the shared
 * brokerList field, which saveToDb later passes to the retry service.
 */
package com.garneno.wotu.etl.core.datasource.kafka;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.etl.core.ZookeeperService;
import com.garneno.wotu.etl.core.datasource.Thread.ThreadPoolManager;
import com.garneno.wotu.etl.core.datasource.jdbc.ExtractType;
import com.garneno.wotu.etl.core.datasource.jdbc.SaveType;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.kafkaRetry.config.EtlConsumerConfig;
import com.garneno.wotu.etl.core.kafkaRetry.config.EtlKafkaConsumerFactory;
import com.garneno.wotu.etl.core.kafkaRetry.config.KafkaRetryServiceImpl;
import com.garneno.wotu.etl.core.kafkaRetry.entity.OracleProperties;
import com.garneno.wotu.etl.core.schema.extract.AbstractExtract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.kafka.clients.consumer.CommitFailedException;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisCluster;

public class KafkaExtract extends AbstractExtract<KafkaExtractDsl> {

    private static final Logger log = LoggerFactory.getLogger(KafkaExtract.class);

    private KafkaExtractDsl dsl;

    /**
     * Each initKafkaConsumer call writes this list, either appending env brokers or replacing it
     * with ZooKeeper or debug brokers. All consumers share it, and saveToDb reads it when a record
     * goes to the retry service.
     */
    private List<String> brokerList = new ArrayList<>();

    private String threadName;

    /**
     * Set by extract. doExtract's consumer threads call it with the exception that ends their poll
     * loop.
     */
    private Consumer<Throwable> endCallback;

    private static final String PROPERTIES = "Properties";

    private static final String DATA = "data";

    private static final String SIZE = "size";

    private static final String COLS = "cols";

    private static final String TYPE = "type";

    /**
     * spitRecords compares a message's "size" value with this to decide whether the message needs
     * splitting.
     */
    private static final int SINGLE_SIZE = 1;

    private static final String TABLENAME = "tableName";
    private static final String OPERATETYPE = "operateType";

    private static JedisCluster jedis;

    /**
     * Keeps a typed reference to the DSL next to the one handed to the superclass.
     */
    public KafkaExtract(KafkaExtractDsl dsl, JobContext<KafkaExtractDsl> context) {
        super(dsl,context);
        this.dsl = dsl;
    }

    /**
     * Returns at once; all consuming happens on a new thread. The thread is named after the
     * context thread name, or "NotThreadName" when that is blank, and is stored under that name in
     * ZookeeperService.THREAD_MANAGER before it starts.
     */
    @Override
    public void extract(BiConsumer<LoadData, Map<String,Object>> loadDataFuc, Consumer<Throwable> syncEndCallback){
        endCallback = syncEndCallback;
        threadName = context.getThreadName();
        if(StringUtils.isBlank(threadName)){
            threadName = "NotThreadName";
        }
        System.out.println("threadName start "+threadName);
        Thread currentThread = new Thread(() -> doExtract(loadDataFuc,threadName),threadName);
        ZookeeperService.THREAD_MANAGER.put(threadName,currentThread);
        currentThread.start();
    }

    /**
     * Single-consumer loop that hands each poll batch to the shared ThreadPoolManager instead of
     * processing it inline. An exception while submitting is printed and the loop continues. An
     * exception elsewhere ends the loop, and the finally block closes the consumer.
     */
    void threadExtract(BiConsumer<LoadData, Map<String,Object>> loadDataFuc,String threadName){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        KafkaExtractDsl extractConfig = getExtractConfig();
        boolean isNeedBackQuery = extractConfig.isNeedBackQuery();
        String extractType;
        // The extract type goes into the callback's post map as "ExtractType". kafka_Transform is
        // chosen when the DSL asks for a back query, otherwise kafka_noTransform.
        if(isNeedBackQuery){
            extractType = ExtractType.kafka_Transform.name();
        }else{
            extractType = ExtractType.kafka_noTransform.name();
        }
        KafkaConsumer consumer = initKafkaConsumer(extractConfig);
        try{
            MemoryMXBean mxb = ManagementFactory.getMemoryMXBean();
            log.debug("1Used:"+mxb.getHeapMemoryUsage().getUsed()/1024/1024+"MB");
            while(true){
                int currentQueenSize = ThreadPoolManager.getInstance().getQueueSize();
                int activeThread = ThreadPoolManager.getInstance().getActiveCount();
                // Backpressure check: polling stops only when the pool queue is at capacity and
                // active threads are at the maximum pool size together. While both hold, the loop
                // sleeps 100 ms and checks again, so no new records are fetched.
                if(currentQueenSize>=ThreadPoolManager.staticGetQueenSize() && activeThread >= ThreadPoolManager.staticGetMaximumPoolSize()){
                    Thread.sleep(100);
                    continue;
                }
                ConsumerRecords<String, String> records = consumer.poll(Duration.ofMillis(100));
                if(records==null || records.partitions().size()==0){
                    Thread.sleep(100);
                    continue;
                }
                System.out.println("currentQueenSize:"+currentQueenSize+"="+"activeThread:"+activeThread);
                // The stamp is current millis plus a random fraction below 1000. It only tags the
                // log lines of one batch so they can be matched.
                String stamp = System.currentTimeMillis()+"_"+Math.random()*1000;
                String time = sdf.format(new Date(System.currentTimeMillis()));
                System.out.println(threadName+"==>"+stamp+"=>任务start开始提交："+time+"=>recordsSize is "+records.count());
                try{
                    ThreadPoolManager.getInstance().commitTask(()->{
                            List offSetList = saveToDb(records,loadDataFuc,extractType,threadName);
                            String time1 = sdf.format(new Date(System.currentTimeMillis()));
                            System.out.print(threadName+"==>"+stamp+"=>Mid完成任务提交："+time1+"==>offSetList:"+ JSON.toJSONString(offSetList));
                        return null;
                    });
                    try{
                        // commitAsync runs as soon as commitTask returns. It commits the positions
                        // reached by the last poll.
                        consumer.commitAsync();
                    }catch (CommitFailedException e){
                        System.out.println("====================offSet 提交失败========================");
                        try{
                            consumer.commitSync();
                        }finally {
                            consumer.close();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    System.out.println("提交任务冲突"+e.getMessage());
                }finally {
                    time = sdf.format(new Date(System.currentTimeMillis()));
                    System.out.println(stamp+"=>end完成offSet提交："+time);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            log.debug("=========================Pre Step ?=============================================");
            consumer.close();
        }
    }

    /**
     * The whole set of consumers is built before any of them starts polling. The queue is bounded
     * to workLimit, and a LinkedBlockingQueue rejects a capacity of zero or less with
     * IllegalArgumentException. With workLimit 3, three consumers join the same group and Kafka
     * divides the topic's partitions among them.
     */
    void doExtract(BiConsumer<LoadData, Map<String,Object>> loadDataFuc, String threadName){
        KafkaExtractDsl extractConfig = getExtractConfig();
        boolean isNeedBackQuery = extractConfig.isNeedBackQuery();
        String extractType;
        if(isNeedBackQuery){
            extractType = ExtractType.kafka_Transform.name();
        }else{
            extractType = ExtractType.kafka_noTransform.name();;
        }
        int consumerNums = 0;
        BlockingQueue<KafkaConsumer> consumerFactory = new LinkedBlockingQueue<>(extractConfig.workLimit);
        KafkaConsumer consumer;
        while(extractConfig.workLimit>consumerNums){
            consumer = initKafkaConsumer(extractConfig);
            consumerFactory.add(consumer);
            consumerNums++;
        }
        System.out.println("threadName is "+threadName+"====消费者个数："+consumerFactory.size());
        // 消费者消费
        for (KafkaConsumer kafkaConsumer : consumerFactory) {
            KafkaConsumer consumer1 = kafkaConsumer;
            // Each KafkaConsumer gets its own thread, since a consumer may not be used from
            // several threads. All threads share the outer thread name. A batch is processed
            // synchronously by saveToDb before commitAsync, so offsets are committed after the
            // callback has run for every record in it.
            Thread currentThread = new Thread(() -> {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                System.out.println("当前消费者为："+consumer1.toString());
                try{
                    while(true){
                        ConsumerRecords<String, String> records = consumer1.poll(Duration.ofMillis(100));
                        // An empty poll waits another 100 ms before polling again, so an idle
                        // consumer loops at about 200 ms per cycle.
                        if(records==null || records.partitions().size()==0){
                            Thread.sleep(100);
                            continue;
                        }
                        try{
                            String stamp = System.currentTimeMillis()+"_"+Math.random()*1000;
                            String time = sdf.format(new Date(System.currentTimeMillis()));
                            System.out.println(threadName+"==>"+stamp+"=>任务start开始提交："+time+"=>recordsSize is "+records.count());
                            List offSetList = saveToDb(records,loadDataFuc,extractType,threadName);
                            String time1 = sdf.format(new Date(System.currentTimeMillis()));
                            System.out.print(threadName+"==>"+stamp+"=>Mid完成任务提交："+time1+"==>offSetList:"+ JSON.toJSONString(offSetList));
                            consumer1.commitAsync();
                        }catch (CommitFailedException e){
                            System.out.println("====================offSet 提交失败========================");
                            try{
                                consumer1.commitSync();
                            }finally {
                                consumer1.close();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(endCallback!=null){
                        endCallback.accept(e);
                    }
                }finally {
                    log.debug("=========================Pre Step ?=============================================");
                    consumer1.close();
                }
            },threadName);
            currentThread.start();
            consumerNums++;
        }
    }

    // 提交到缓冲区中
    public List<String> saveToDb(ConsumerRecords<String, String> records, BiConsumer<LoadData, Map<String,Object>> loadDataFuc, String extractType, String threadName) {
        List<String> offSetList = Collections.synchronizedList(new ArrayList<>());
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        String sd = sdf.format(new Date(System.currentTimeMillis()));
        log.debug(extractConfig.getKey()+"=》开始消费数据=时间："+sd+"||分区数:"+records.partitions().size());
        for (TopicPartition partition : records.partitions()) {
            List<ConsumerRecord<String, String>> partitionRecords = records.records(partition);
            partitionRecords.forEach(record ->{
                String time = sdf.format(new Date(System.currentTimeMillis()));
                // 每条消息一个唯一标识stamp
                String stamp = System.currentTimeMillis()+"_"+Math.random()*1000;
                try{
                    long offset = record.offset();
                    int partition11 = partition.partition();
                    log.info(threadName+"=offSet="+record.offset()+"==>"+stamp+":"+((KafkaExtractDsl) extractConfig).getKey()+":获取到=topic=>"+record.topic()+"partitionIs"+partition.partition()+"=>time is" + time + "===offset is " + record.offset() + "=>records.countIs=>"+records.count());
                    // The offset is recorded before parsing, so it appears in the list even if
                    // conversion or loading fails.
                    offSetList.add(partition.partition()+"_"+record.offset());
                    String recordStr = record.value();
                    List<Map<String, Object>> rowList = getTransferMap(recordStr);
                    System.out.println();
                    log.debug(threadName+"==>"+stamp+":"+"==获取到数据============="+recordStr);
                    // A message with no rows skips the callback, but its offset is already in the
                    // list and will be committed.
                    if(CollectionUtils.isEmpty(rowList)){
                        return;
                    }
                    doTask(loadDataFuc, rowList,extractType,stamp,threadName,offset,partition11);
                }catch (Exception e){
                    // A rejected task must not go to retry. Rethrowing it propagates out of
                    // forEach and saveToDb, and the remaining records in the batch are not
                    // processed.
                    if("taskReject".equalsIgnoreCase(e.getMessage())){
                        throw new RuntimeException("任务被拒绝");
                    }
                    log.info("===================消费数据时异常======"+e.getMessage());
                    log.info("==异常数据===="+record.value());
                    KafkaRetryServiceImpl kafkaretryserviceimpl = KafkaRetryServiceImpl.getInstance();
                    // The record, the current broker list and the exception serialized to JSON go
                    // to the retry service, so one bad record does not stop the batch.
                    kafkaretryserviceimpl.consumerLater(record,brokerList, JSON.toJSONString(e));
                }
            });
        }
        return offSetList;
    }

    /**
     * Wraps the rows in a LoadData and passes the extract type and record offset in the post map;
     * the partition is only logged. The callback runs on the calling thread, so its exceptions
     * reach saveToDb's per-record catch.
     */
    public void doTask(BiConsumer<LoadData, Map<String,Object>> loadDataFuc, List<Map<String, Object>> rowList, String extractType,String stamp,String threadName,long offset,int partition) {
        log.debug(threadName+"==>"+stamp+":"+"开始消费数据============="+"rowListSize"+rowList.size()+"==>"+ JSONArray.toJSONString(rowList));
        log.info(threadName+"==>"+stamp+":"+"开始消费数据============"+"offset is "+offset+"===》partition:"+partition);
        LoadData loadData = new LoadData(rowList);
        Map<String,Object> postMap = new HashMap<>();
        postMap.put("ExtractType",extractType);
        postMap.put("offSet",offset);
        loadDataFuc.accept(loadData,postMap);
        log.debug(threadName+"==>"+stamp+":"+extractConfig.getKey()+":"+"结束消费数据======"+"rowListSize"+rowList.size()+"==>"+ JSONArray.toJSONString(rowList));
        log.info(threadName+"==>"+stamp+":"+extractConfig.getKey()+":"+"结束消费数据====="+"offset is "+offset+"===》partition:"+partition);
    }

    /**
     * Runs a local JSON sample through the same conversion and callback path as a real record.
     * Building and closing a consumer first still resolves brokers and fills brokerList. The stamp
     * is empty, and offset and partition are 0.
     */
    void doExtractTest(BiConsumer<LoadData, Map<String,Object>> loadDataFuc,String threadName){
        KafkaExtractDsl extractConfig = getExtractConfig();
        boolean isNeedBackQuery = extractConfig.isNeedBackQuery();
        String extractType;
        if(isNeedBackQuery){
            extractType = ExtractType.kafka_Transform.name();
        }else{
            extractType = ExtractType.kafka_noTransform.name();;
        }
        initKafkaConsumer(extractConfig).close();
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        sdf.format(new Date(System.currentTimeMillis()));
        String recordStr = getTestData();
        List<Map<String, Object>> rowList = getTransferMap(recordStr);
        System.out.println();
        log.debug(threadName+"==>:"+"==获取到数据============="+recordStr);
        if(CollectionUtils.isEmpty(rowList)){
            return;
        }
        doTask(loadDataFuc, rowList,extractType,"",threadName,0,0);
    }

    /**
     * If test.json is not on the classpath, getResource returns null and getPath throws
     * NullPointerException.
     */
    private String getTestData(){
        String path = KafkaExtract.class.getClassLoader().getResource("test.json").getPath();
        String json = readJsonFile(path);
        return json;
    }


    /**
     * Reads the file one character at a time through a UTF-8 reader. It returns null instead of
     * throwing when an IOException occurs.
     */
    private String readJsonFile(String fileName){
        String jsonStr = "";
        try {
            File jsonFile = new File(fileName);
            try (FileReader fileReader = new FileReader(jsonFile);
                 Reader reader = new InputStreamReader(new FileInputStream(jsonFile),"utf-8")) {
                int ch = 0;
                StringBuffer sb = new StringBuffer();
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }
                jsonStr = sb.toString();
                return jsonStr;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When "size" is 1, the original string is returned as the only element. Otherwise each
     * element of "data" is written back into the envelope as a one-element list, with size set to
     * 1, and serialized. A missing size fails on unboxing.
     */
    private List<String> spitRecords(String records) {
        List<String> recordList = new ArrayList<>();
        Map msgMap = YvanUtil.jsonToMap(records);
        Object obj = msgMap.get(DATA);
        int size = (int) msgMap.get(SIZE);
        if (SINGLE_SIZE == size) {
            recordList.add(records);
            return recordList;
        }
        List rowDataLists = JSON.parseObject(JSON.toJSONString(obj), List.class);
        rowDataLists.parallelStream().forEach(rowData -> {
            List<Object> singleList = new ArrayList<>();
            singleList.add(rowData);
            msgMap.put(DATA,singleList);
            msgMap.put(SIZE,1);
            String record = JSON.toJSONString(msgMap);
            recordList.add(record);
        });
        return recordList;
    }

    /**
     * Turns one message envelope into one map per element of "data". Each map holds tableName,
     * operateType and one entry per column name. The operation type comes from the GG_OPTYPE of
     * "Properties" when that key exists, otherwise from "type". If neither is present it throws,
     * and saveToDb then sends the record to retry.
     */
    private List<Map<String,Object>> getTransferMap(String recordStr){
        List<Map<String,Object>> rowList = new ArrayList<>();
        Map msgMap = YvanUtil.jsonToMap(recordStr);
        Object obj = msgMap.get(DATA);
        List originalRowList = JSON.parseObject(JSON.toJSONString(obj), List.class);
        originalRowList.forEach(objList -> {
            Map<String, Object> rowMap = new HashMap<>();
            JSONObject object = JSON.parseObject(JSON.toJSONString(objList));
            Object colsObject = object.get(COLS);
            String operateType;
            if(object.containsKey(PROPERTIES)){
                Object properties = object.get(PROPERTIES);
                OracleProperties oraclePro = JSON.parseObject(JSON.toJSONString(properties), OracleProperties.class);
                operateType = oraclePro.getGG_OPTYPE();
            }else if(object.containsKey(TYPE)){
                operateType = object.getString(TYPE);
            }else{
                throw new RuntimeException("数据库操作类型异常");
            }
            rowMap.put(TABLENAME,object.get("table"));
            rowMap.put(OPERATETYPE,operateType);
            List colList = JSON.parseObject(JSON.toJSONString(colsObject), List.class);
            boolean focusRowDate = true;
            String branchId = null;
            String pk = null;
            for (int i = 0; i < colList.size(); i++) {
                JSONObject oracleCols = JSONObject.parseObject(JSON.toJSONString(colList.get(i)));
                String colName = oracleCols.getString("name");
                Object colAfterValue;
                // Operation names are compared case-insensitively with the SaveType enum names.
                // Deletes take "before" values, because the row no longer has after values. With
                // the DSL switch on, operateType is rewritten to delete2ReplaceInto.
                if(SaveType.delete.name().equalsIgnoreCase(operateType)){
                    if(((KafkaExtractDsl)getExtractConfig()).isDeleteNeedBackQuerySwitch){
                        rowMap.put(OPERATETYPE,SaveType.delete2ReplaceInto.name());
                    }
                    colAfterValue = oracleCols.get("before");
                }else if(SaveType.insert.name().equalsIgnoreCase(operateType)){
                    colAfterValue = oracleCols.get("after");
                }else{
                    colAfterValue = oracleCols.get("after");
                    if(colAfterValue==null){
                        colAfterValue = oracleCols.get("before");
                    }
                }
                // The PK value is cast to String. A non-string value throws ClassCastException,
                // which fails the whole record. The value is only used in the printed trace.
                if("PK".equalsIgnoreCase(colName)){
                    pk = (String)colAfterValue;
                }
                rowMap.put(colName,colAfterValue);
            }
            System.out.print("table is "+object.get("table")+"<=>operateType is "+operateType +"===>pkIs"+pk+"||");
            rowList.add(rowMap);
        });
        return rowList;
    }

    /**
     * Builds one subscribed consumer. Brokers come from the environment, ZooKeeper or the debug
     * setting, in rising priority; the group id and topic come from the DSL and the environment
     * prefix.
     */
    private KafkaConsumer initKafkaConsumer(KafkaExtractDsl extractConfig){

        // 组装config对象,用于构造KafkaConsumer实例
        EtlConsumerConfig config = new EtlConsumerConfig();
        // 获取当前环境
        String envPrefix = ZookeeperService.ENV_MAP.get("prefix");
        // In the test environment the prefix gets the DSL's preTopic in front. For example,
        // preTopic "a" gives "a-test", which is then used both for the ZooKeeper broker lookup and
        // as the topic prefix.
        if("test".equalsIgnoreCase(envPrefix)){
            envPrefix = extractConfig.getPreTopic()+"-"+envPrefix;
        }
        // 环境变量中的kafka配置：如果有去环境变量，没有去zk
        String kafkaBrokers = ZookeeperService.ENV_MAP.get("kafkaBrokers");
        // Environment brokers are used only when the value contains a comma. A single broker
        // without a comma falls through to the ZooKeeper lookup.
        if(StringUtils.isNotBlank(kafkaBrokers) && kafkaBrokers.contains(",")){
            Collections.addAll(brokerList,kafkaBrokers.split(","));
        }else{
            try{
                ZookeeperService u = ZookeeperService.getInstance("com.garneno.wotu.etl.worker.ZkService");
                String brokers = u.getBrokerByHermesTag(envPrefix);
                if (StringUtils.isBlank(brokers)) {
                    throw new RuntimeException("通过环境变量:"+envPrefix+"  获取brokers is null");
                }
                JsonWapper js = new JsonWapper(brokers);
                Map<String,List<String>> maps = js.getInnerMap();
                brokerList = maps.get("kafkaBroker");
            }catch (Exception e){
                e.printStackTrace();
                throw new RuntimeException("初始化Kafka 消费者异常："+e.getMessage());
            }
            System.out.println("从zk获取到kafka brokers"+ brokerList);
        }
        // 如果有特别debugBrokers
        if(extractConfig.getDebugBrokers()!=null){
            // Debug brokers replace whatever was resolved above with a fresh list.
            brokerList = new ArrayList<>();
            Collections.addAll(brokerList, extractConfig.getDebugBrokers().split(","));
        }
        config.setBrokers(brokerList);
        config.setAutoOffsetReset(extractConfig.getAutoOffsetReset());
        // clientId 加随机后缀
        int x = (int) (Math.random()*100);
        config.setClientId(extractConfig.getClientId()+x);
        // Group id is preTopic.topic, then "-identifier" and "-debugKey" when set. For example,
        // "a", "b" and identifier "x" give "a.b-x", so the same topic with another identifier
        // forms a separate group with its own offsets.
        String groupId = extractConfig.getPreTopic()+"."+extractConfig.getTopic();
        // 外部扩展组名
        if(!StringUtils.isBlank(extractConfig.getIdentifier())){
            groupId = groupId + "-"+extractConfig.getIdentifier();
        }
        // debug模式下扩展groupId
        if(!StringUtils.isBlank(extractConfig.getDebugKey())){
            groupId = groupId + "-"+extractConfig.getDebugKey();
        }
        config.setGroupId(groupId);
        config.setMaxPollRecords(extractConfig.getMaxPollRecords());
        // The topic is envPrefix.topic unless a debug topic is set, in which case that topic is
        // used as given.
        String topic= envPrefix + "."+  extractConfig.getTopic();
        if(extractConfig.getDebugTopic()!=null){
            topic = extractConfig.getDebugTopic();
        }
        System.out.print(" topic = "+topic);
        System.out.println(" groupId = "+groupId);
        config.setTopics(Arrays.asList(topic));
        // 生产consumer
        EtlKafkaConsumerFactory factory = new EtlKafkaConsumerFactory();
        KafkaConsumer consumer = factory.buildKafkaConsumer(config);
        // The consumer is subscribed before it is returned, so callers can poll it straight away.
        consumer.subscribe(config.getTopics());
        return consumer;
    }

}
