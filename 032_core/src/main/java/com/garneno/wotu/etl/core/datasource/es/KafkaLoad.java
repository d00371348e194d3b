/*
 * Sends loaded rows to Kafka as one message per row. loadDateMapHandler walks the map from
 * operation name to LoadData and turns each operation name into an ES-style operate type, which it
 * stores on the shared JobContext. The configured body function then turns a one-row LoadData into
 * the message map, which is sent to the configured topic with the configured key. The data source
 * is looked up once by name in the constructor and reused for every batch.
 */
package com.garneno.wotu.etl.core.datasource.es;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.garneno.wotu.etl.core.DatasourceManager;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.schema.load.AbstractLoad;
import com.garneno.wotu.etl.core.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @description: Kafka 消息写入器
 */
public class KafkaLoad extends AbstractLoad<KafkaLoadDsl> {

    private KafkaDataSource kafkaDataSource;

    /**
     * 新增
     */
    private final static String INSERT = "insert";
    /**
     * replaceInto
     */
    private final static String REPLACE_INTO = "replaceInto";
    /**
     * 先删除再写入
     */
    private final static String DELETE_2_REPLACE_INTO = "delete2ReplaceInto";
    /**
     * 逻辑删除
     */
    private final static String SOFT_DELETE = "softDelete";
    /**
     * 删除
     */
    private final static String DELETE = "delete";

    public KafkaLoad(KafkaLoadDsl dsl, JobContext<?> context){
        super(dsl, context);
        // Resolves the Kafka data source by the name in the DSL, once per load instance.
        this.kafkaDataSource = DatasourceManager.INSTANCE.getKafkaDatasource(dsl.getDatasource());
    }

    @Override
    public void loadDateMapHandler(Map<String, LoadData> loadDataMap, String offset){
        //目标Topic
        String topic = loadConfig.getTopic();
        //消息key
        String msgKey = loadConfig.getMsgKey();
        kafkaDataSource.execute(kafkaTemplate -> {
            loadDataMap.keySet().forEach(key ->{
                // Buckets with size zero or less are skipped. The return only leaves this key's
                // lambda, so the other keys are still processed.
                if (loadDataMap.get(key).getSize() <= 0){
                    return;
                }
                LoadData loadData = loadDataMap.get(key);
                //原始数据循环，逐条发送
                loadData.getData().forEach(rowData ->{
                    // Each row gets its own LoadData, so the body function sees exactly one row
                    // per call.
                    LoadData handerLoadData = new LoadData(new ArrayList<>());
                    Map<String, Object> rowMap = (Map) rowData;
                    // Keys are lower-cased here, so a column sent as "ES_ID" is found by the
                    // "es_id" lookup below.
                    rowMap = SqlUtils.toLowerKey(rowMap);
                    List<Map<String, Object>> rowList = new ArrayList<>();
                    rowList.add(rowMap);
                    handerLoadData.getData().addAll(rowList);
                    // 将操作类型映射为 ES 操作
                    String operate = key.toLowerCase(Locale.ROOT);
                    if (INSERT.equalsIgnoreCase(operate)){
                        operate = "index";
                    }
                    if (REPLACE_INTO.equalsIgnoreCase(operate)){
                        operate = "update";
                    }
                    if (DELETE_2_REPLACE_INTO.equalsIgnoreCase(operate) || SOFT_DELETE.equalsIgnoreCase(operate) || DELETE.equalsIgnoreCase(operate)){
                        operate = "DELETE";
                    }
                    System.out.println("loadToEs  operate is " + operate + "  es_id is " + rowMap.get("es_id"));
                    // Set before apply, so the context the body function receives already carries
                    // this row's operate type.
                    this.context.setOperateType(operate);
                    Map<String, Object> resultMap = loadConfig.getJsonObject().apply(handerLoadData, this.context);
                    // A null or empty result skips this row and sends no message.
                    if (CollectionUtils.isEmpty(resultMap)){
                        return;
                    }
                    // Every row in one call goes to the same topic with the same msgKey, and the
                    // body map is the message value.
                    kafkaTemplate.send(topic, msgKey, resultMap);
                });
            });
        });
    }

    @Override
    public void handler(LoadData data, String operateType) {
    }
}
