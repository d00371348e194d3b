/*
 * Keeps a KafkaProducerReport row for each outgoing message and resends rows that have not
 * succeeded. record persists the built report within a transaction, joining the caller's if one is
 * open, and then publishes a KafkaProducerPayloadEvent carrying the report with the original key
 * and data objects. The compensation entry points load rows by time window, scene or key and pass
 * each one to sendMessage. sendMessage rebuilds key and data from their stored JSON and type
 * names, sends them through the named WotuKafkaProducer and waits for the result. Only a failed
 * send is written back, with a raised retry count and the error text; the Model-returning paths
 * then report the rows still unsuccessful.
 */
package com.garneno.wotu.mq.kafka.core.service.impl;

import com.garneno.wotu.Conv;
import com.garneno.wotu.DateUtils;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.data.enclosure.SpringUtil;
import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReport;
import com.garneno.wotu.mq.kafka.core.event.KafkaProducerPayloadEvent;
import com.garneno.wotu.mq.kafka.core.repository.KafkaProducerReportRepository;
import com.garneno.wotu.mq.kafka.core.service.KafkaProducerReportBuilder;
import com.garneno.wotu.mq.kafka.core.service.KafkaProducerReportService;
import com.garneno.wotu.mq.kafka.core.service.WotuKafkaProducer;
import com.garneno.wotu.mq.kafka.core.vo.KafkaProducerPayload;
import com.garneno.wotu.mvc.Model;
import com.garneno.wotu.util.extension.ExceptionUtil;
import com.garneno.wotu.util.extension.Strings;

import javax.persistence.EntityManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Primary
public class DefaultKafkaProducerReportServiceImpl implements KafkaProducerReportService {
    private static final Logger log = LoggerFactory.getLogger(DefaultKafkaProducerReportServiceImpl.class);

    @Autowired
    private KafkaProducerReportRepository kafkaProducerReportRepository;

    /**
     * Used only by record, to publish the payload event.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Retry bound for the window queries and for getSecondaryCompensateScenes.
     */
    public static final int MAX_RETRY = 5;        // 消息发送重试的最大次数

    /**
     * Error text is logged in full first, then cut to this many characters before it is saved.
     */
    public static final int MAX_ERRORREASON = 2000;

    /**
     * For example, an end of 12:00 becomes 11:50.
     */
    public static final int REDUCE_TIME = 10;     // 定时任务补偿数据查询时，结束时间提前 10 分钟

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void record(KafkaProducerReportBuilder builder) {
        // build resolves the producer bean by name, so the builder must already name one.
        KafkaProducerReport report = builder.build();
        EntityManager em = this.kafkaProducerReportRepository.getEm();
        em.persist(report);
        // Flushing before the publish makes a database error surface before any listener receives
        // the event.
        em.flush();

        // This payload holds the caller's live key and data objects; the payloads built in
        // sendMessage hold copies deserialized from JSON.
        KafkaProducerPayload body = new KafkaProducerPayload<>();
        body.setReport(report);
        body.setKey(builder.getKey());
        body.setData(builder.getData());
        body.setDelaySec(builder.getDelay());

        applicationContext.publishEvent(new KafkaProducerPayloadEvent(body));
    }

    @Override
    public KafkaProducerReport getKafkaProducerReport(String scene, String uniqueKey) {
        return kafkaProducerReportRepository.findBySceneAndUniqueKey(scene, uniqueKey);
    }

    @Override
    public Boolean idempotent(String scene, String uniqueKey) {
        return kafkaProducerReportRepository.countBySceneAndUniqueKey(scene, uniqueKey) > 0;
    }

    @Override
    public KafkaProducerReport save(KafkaProducerReport kafkaProducerReport) {
        return kafkaProducerReportRepository.saveAndFlush(kafkaProducerReport);
    }

    @Override
    public void compensate(Date startTime, Date endTime) {
        // The success flag 0 and MAX_RETRY come in this order here, unlike the consumer service's
        // call.
        List<KafkaProducerReport> reports = kafkaProducerReportRepository.getCompensateData(startTime, endTime, 0, MAX_RETRY);
        for (KafkaProducerReport report : reports) {
            sendMessage(report);
        }
    }

    @Override
    public void compensate() {
        Date startTime = DateUtils.addDays(DateUtils.today(), -7);    // 默认补偿7天前到现在的数据
        Date endTime = DateUtils.addMinutes(DateUtils.sysdate(), -REDUCE_TIME);
        compensate(startTime, endTime);
    }

    @Override
    public void compensate(String scene, Date startTime, Date endTime) {
        if (startTime == null) {
            startTime = DateUtils.addDays(DateUtils.today(), -7);    // 默认补偿7天前到现在的数据
        }

        if (endTime == null) {
            endTime = DateUtils.sysdate();
        }

        // The end is shifted even when it was passed in: a supplied 12:00 becomes 11:50.
        endTime = DateUtils.addMinutes(endTime, -REDUCE_TIME);

        if (StringUtils.isBlank(scene)) {
            compensate(startTime, endTime);
        } else {
            List<KafkaProducerReport> reports = kafkaProducerReportRepository.getCompensateDataBySceneWithDate(startTime, endTime, scene, 0, MAX_RETRY);
            for (KafkaProducerReport report : reports) {
                sendMessage(report);
            }
        }
    }

    @Override
    public void sendMessage(KafkaProducerReport kafkaProducerReport) {
        try {
            // Without a producer bean the row is only logged; no retry is counted and nothing is
            // saved.
            if (StringUtils.isBlank(kafkaProducerReport.getProducerBean())) {
                log.info("scene: {} not found ProducerBean. uniqueKey: {}, partition: {}; offset: {}",
                        kafkaProducerReport.getScene(), kafkaProducerReport.getUniqueKey(), kafkaProducerReport.getPartition(), kafkaProducerReport.getOffset());
                return;
            }

            //已发送成功的数据不再重复发送
            if (kafkaProducerReport.getSuccess().equals(1)) {
                return;
            }

            // The stored type name must be loadable here; a failure at this point is caught below
            // and counted as a retry.
            Object key = YvanUtil.jsonToObj(kafkaProducerReport.getKey(),
                    Class.forName(kafkaProducerReport.getKeyType()));

            Object value = YvanUtil.jsonToObj(kafkaProducerReport.getMessage(),
                    Class.forName(kafkaProducerReport.getMessageType()));

            KafkaProducerPayload body = new KafkaProducerPayload<>();
            body.setReport(kafkaProducerReport);
            body.setKey(key);
            body.setData(value);

            WotuKafkaProducer producer = SpringUtil.getBean(kafkaProducerReport.getProducerBean(), WotuKafkaProducer.class);
            // The send is awaited, so the report handed in carries its outcome: a refusal lands
            // in the catch block, a success marks it as the producer listener marks its row.
            producer.send(body).get();
            // Only the in-memory report is changed; on success this method saves nothing.
            kafkaProducerReport.setSuccess(1);

        } catch (Exception ex) {
            // The text names topic, scene and unique key, followed by the whole exception chain.
            String msg = MessageFormat.format("produre info error，Topic：{0}，Scene：{1}，UniqueKey：{2}，cause：{3}",
                    kafkaProducerReport.getTopic(),
                    kafkaProducerReport.getScene(),
                    kafkaProducerReport.getUniqueKey(),
                    ExceptionUtil.getAllExceptionMessageWithLineID(ex));
            log.warn(msg, ex);
            if (msg.length() > MAX_ERRORREASON) {
                msg = Strings.substring(msg, 0, MAX_ERRORREASON);
            }
            // Retries are counted only on failure here, so a count of 4 becomes 5 and is saved
            // with the error text.
            int retry = Conv.asInteger(kafkaProducerReport.getRetryCount());
            retry = retry + 1;
            kafkaProducerReport.setRetryCount(retry);
            kafkaProducerReport.setErrorReason(msg);
            this.save(kafkaProducerReport);
        }
    }

    /**
     * kafka发送补偿调度处理
     *
     * @param createTime 创建时间
     * @param scene      场景
     * @return
     */
    @Override
    public Model<List<KafkaProducerReport>> compensateByCreateTimeAndScene(Date createTime, String scene) {
        Date startTime = createTime;
        // The window runs from createTime to ten minutes before now; going by its name, the query
        // returns at most 5000 rows with success 0, oldest first.
        Date endTime = DateUtils.addMinutes(DateUtils.sysdate(), -REDUCE_TIME);
        List<KafkaProducerReport> reports =
                kafkaProducerReportRepository.findFirst5000ByCreateTimeBetweenAndSceneAndSuccessOrderByCreateTime(startTime, endTime, scene, 0);
        batchProdurerMessage(reports);
        return getProdurerReports(reports);
    }

    /**
     * kafka发送补偿调度处理
     *
     * @param createTime 创建时间
     * @return
     */
    @Override
    public Model<List<KafkaProducerReport>> compensateByCreateTime(Date createTime) {
        Date startTime = createTime;
        Date endTime = DateUtils.addMinutes(DateUtils.sysdate(), -REDUCE_TIME);
        List<KafkaProducerReport> reports =
                kafkaProducerReportRepository.findFirst5000ByCreateTimeBetweenAndSuccessOrderByCreateTime(startTime, endTime, 0);
        batchProdurerMessage(reports);
        return getProdurerReports(reports);
    }

    /**
     * 按scene和uniqueKey补偿
     *
     * @param scene
     * @param uniqueKey
     * @return
     */
    @Override
    public Model<List<KafkaProducerReport>> compensateBySceneAndKey(String scene, String uniqueKey) {
        // Fetched with no success filter; a row already marked 1 returns early in sendMessage and
        // then passes the check in getProdurerReports.
        KafkaProducerReport report = kafkaProducerReportRepository.findBySceneAndUniqueKey(scene, uniqueKey);
        ArrayList<KafkaProducerReport> reports = new ArrayList<>();
        if (report != null) {
            reports.add(report);
        }
        batchProdurerMessage(reports);
        return getProdurerReports(reports);
    }

    /**
     * 返回生产补偿错误数据
     *
     * @param reports
     * @return
     */
    private Model<List<KafkaProducerReport>> getProdurerReports(List<KafkaProducerReport> reports) {
        // Success values are the ones sendMessage left in memory, so rows skipped for a missing
        // producer bean stay 0 and come back as failures.
        List<KafkaProducerReport> produrerErrReports = reports.stream().filter(c -> c.getSuccess() == 0).collect(Collectors.toList());
        if (produrerErrReports.size() == 0) {
            return Model.newSuccess(new ArrayList<>());
        } else {
            return Model.newFail("消息发送补偿错误:", produrerErrReports);
        }
    }

    /**
     * 查询发送补偿异常的场景
     *
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<String> getErrorScenes(Date startTime, Date endTime) {
        return kafkaProducerReportRepository.getErrorScene(startTime, endTime);
    }

    private void batchProdurerMessage(List<KafkaProducerReport> producerReports) {
        // A null or empty list sends nothing.
        if (producerReports == null) {
            return;
        }

        if (producerReports.size() == 0) {
            return;
        }
        for (KafkaProducerReport producerReport : producerReports) {
            sendMessage(producerReport);
        }
    }

    /**
     * 获取sceneList之外的补偿数据
     *
     * @param sceneList
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<KafkaProducerReport> getSecondaryCompensateScenes(List sceneList, Date startTime, Date endTime) {
        // The end is moved back ten minutes; going by its name, the query returns at most 2000
        // rows whose scene is not in sceneList, with success 0 and retryCount below MAX_RETRY.
        endTime = DateUtils.addMinutes(endTime, -REDUCE_TIME);
        return kafkaProducerReportRepository.findFirst2000ByCreateTimeBetweenAndSceneNotInAndSuccessAndRetryCountLessThanOrderByCreateTime(startTime, endTime,
                sceneList, 0, MAX_RETRY);
    }
}
