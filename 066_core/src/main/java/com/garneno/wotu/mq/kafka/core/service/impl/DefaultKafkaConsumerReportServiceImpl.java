/*
 * Records each Kafka consumer outcome as a KafkaConsumerReport row keyed by scene and unique key,
 * and replays rows that have not succeeded. Every compensation entry point loads rows from
 * KafkaConsumerReportRepository, either by time window, by scene or by key, and hands each one to
 * consumerMessage. consumerMessage resolves the row's consumerBean by name, counts the attempt and
 * saves it, then calls consume when that bean is a ConsumerConvention. Exceptions thrown while
 * replaying a row are caught there and their text is stored on that row. The Model-returning entry
 * points then report back only the rows still marked unsuccessful.
 */
package com.garneno.wotu.mq.kafka.core.service.impl;

import com.garneno.wotu.Conv;
import com.garneno.wotu.DateUtils;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.data.enclosure.SpringUtil;
import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport;
import com.garneno.wotu.mq.kafka.core.repository.KafkaConsumerReportRepository;
import com.garneno.wotu.mq.kafka.core.service.ConsumerConvention;
import com.garneno.wotu.mq.kafka.core.service.KafkaConsumerReportService;
import com.garneno.wotu.mvc.Model;
import com.garneno.wotu.util.extension.ExceptionUtil;
import com.garneno.wotu.util.extension.Strings;

import javax.persistence.EntityManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Primary
public class DefaultKafkaConsumerReportServiceImpl implements KafkaConsumerReportService {
    private static final Logger log = LoggerFactory.getLogger(DefaultKafkaConsumerReportServiceImpl.class);

    /**
     * Supplies every query used here, and also the EntityManager that addWithNewTx writes through.
     */
    @Autowired
    private KafkaConsumerReportRepository kafkaConsumerReportRepository;

    /**
     * Passed as the retry bound to getCompensateData and getCompensateDataBySceneWithDate only;
     * the createTime and key entry points do not use it.
     */
    public static final int MAX_RETRY = 5;                 // 消费补偿重试的最大次数

    /**
     * Subtracted in minutes from each window's end, so an end of 10:00 becomes 9:55.
     */
    public static final int REDUCE_TIME = 5;             // 补偿数据查询时，结束时间提前 5 分钟

    /**
     * Longer error text is cut to its first 2000 characters before it is stored on the report.
     */
    public static final int MAX_ERRORREASON = 2000;        // 错误原因 允许长度

    @Override
    public KafkaConsumerReport save(KafkaConsumerReport kafkaConsumerReport) {
        // saveAndFlush writes at once and returns the managed instance; consumerMessage carries on
        // with that returned object, not the argument.
        return kafkaConsumerReportRepository.saveAndFlush(kafkaConsumerReport);
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so this insert commits or rolls back on its
     * own; rollbackFor extends rollback to checked exceptions.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    @Override
    public KafkaConsumerReport addWithNewTx(KafkaConsumerReport kafkaConsumerReport) {
        EntityManager em = kafkaConsumerReportRepository.getEm();
        em.persist(kafkaConsumerReport);
        // Flushing sends the insert to the database inside this method, so a constraint failure
        // surfaces here and not at commit.
        em.flush();
        return kafkaConsumerReport;
    }

    @Override
    public KafkaConsumerReport getKafkaConsumerReport(String scene, String uniqueKey) {
        return kafkaConsumerReportRepository.findBySceneAndUniqueKey(scene, uniqueKey);
    }

    @Override
    public Boolean idempotent(String scene, String uniqueKey) {
        // True as soon as one row exists for the pair; a count of zero is the only false case.
        return kafkaConsumerReportRepository.countBySceneAndUniqueKey(scene, uniqueKey) > 0;
    }

    @Override
    public void compensate(Date startTime, Date endTime) {
        // Rows found for the window go through batchConsumerMessage, which skips a null or empty
        // result.
        List<KafkaConsumerReport> consumerReports = kafkaConsumerReportRepository.getCompensateData(startTime, endTime, MAX_RETRY, 0);
        batchConsumerMessage(consumerReports);
    }

    @Override
    public void compensate(String scene, Date startTime, Date endTime) {
        if (startTime == null)
            startTime = DateUtils.addDays(DateUtils.today(), -7);    // 默认补偿7天前到现在的数据

        if (endTime == null)
            endTime = DateUtils.sysdate();

        // The end is moved back even when the caller supplied it: a passed 10:00 becomes 9:55, and
        // a null end becomes now minus five minutes.
        endTime = DateUtils.addMinutes(endTime, -REDUCE_TIME);

        // A blank scene falls back to the unscoped window, which receives the already shifted end
        // time.
        if (StringUtils.isBlank(scene)) {
            compensate(startTime, endTime);
        } else {
            List<KafkaConsumerReport> consumerReports = kafkaConsumerReportRepository.getCompensateDataBySceneWithDate(startTime, endTime, scene, 0, MAX_RETRY);
            for (KafkaConsumerReport consumerReport : consumerReports) {
                consumerMessage(consumerReport);
            }
        }
    }

    private void batchConsumerMessage(List<KafkaConsumerReport> consumerReports) {
        if (consumerReports == null)
            return;

        if (consumerReports.isEmpty())
            return;

        for (KafkaConsumerReport consumerReport : consumerReports) {
            consumerMessage(consumerReport);
        }
    }

    @Override
    public void compensate() {
        Date startTime = DateUtils.addDays(DateUtils.today(), -7);    // 默认补偿7天前到现在的数据
        // The end is now minus REDUCE_TIME minutes, the same shift the scene overload applies.
        Date endTime = DateUtils.addMinutes(DateUtils.sysdate(), -REDUCE_TIME);
        compensate(startTime, endTime);
    }


    /**
     * kafka补偿调度处理，使用该方法时需继承 ConsumerConvention
     *
     * @param createTime 创建时间
     * @param scene      场景
     * @return
     */
    @Override
    public Model<List<KafkaConsumerReport>> compensateByCreateTimeAndScene(Date createTime, String scene) {
        // The window runs from the caller's createTime to five minutes before now; going by its
        // name, the query returns at most 5000 rows with success 0, oldest first.
        Date startTime = createTime;
        Date endTime = DateUtils.addMinutes(DateUtils.sysdate(), -REDUCE_TIME);
        List<KafkaConsumerReport> reports =
                kafkaConsumerReportRepository.findFirst5000ByCreateTimeBetweenAndSceneAndSuccessOrderByCreateTime(startTime, endTime, scene, 0);
        batchConsumerMessage(reports);
        // The same objects given to consumerMessage are filtered here, so their success values
        // show the replay's outcome.
        return getConsumerReports(reports);
    }


    /**
     * 返回消费补偿错误数据
     *
     * @param reports
     * @return
     */
    private Model<List<KafkaConsumerReport>> getConsumerReports(List<KafkaConsumerReport> reports) {
        // Keeps the rows whose success is still 0; no such rows gives a success Model with a new
        // empty list, otherwise a fail Model carries them.
        List<KafkaConsumerReport> consumerErrReports = reports.stream().filter(c -> c.getSuccess() == 0).collect(Collectors.toList());
        if (consumerErrReports.isEmpty()) {
            return Model.newSuccess(new ArrayList<>());
        } else {
            return Model.newFail("消费补偿错误:", consumerErrReports);
        }
    }


    /**
     * kafka补偿调度处理，使用该方法时需继承 ConsumerConvention
     *
     * @param createTime 创建时间
     * @return
     */
    @Override
    public Model<List<KafkaConsumerReport>> compensateByCreateTime(Date createTime) {
        Date startTime = createTime;
        Date endTime = DateUtils.addMinutes(DateUtils.sysdate(), -REDUCE_TIME);
        List<KafkaConsumerReport> reports =
                kafkaConsumerReportRepository.findFirst5000ByCreateTimeBetweenAndSuccessOrderByCreateTime(startTime, endTime, 0);
        batchConsumerMessage(reports);
        return getConsumerReports(reports);
    }

    /**
     * 按scene和uniqueKey补偿，使用该方法时需继承 ConsumerConvention
     *
     * @param scene
     * @param uniqueKey
     * @return
     */
    @Override
    public Model<List<KafkaConsumerReport>> compensateBySceneAndKey(String scene, String uniqueKey) {
        // Fetched with no success or retry filter; for a row already marked 1, consumerMessage
        // still counts and saves a retry before it returns.
        KafkaConsumerReport report = kafkaConsumerReportRepository.findBySceneAndUniqueKey(scene, uniqueKey);
        ArrayList<KafkaConsumerReport> reports = new ArrayList<>();
        // A missing report leaves the list empty, so nothing is replayed and a success Model is
        // returned.
        if (report != null) {
            reports.add(report);
        }
        batchConsumerMessage(reports);
        return getConsumerReports(reports);
    }


    /**
     * 查询消费补偿异常的场景
     *
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<String> getErrorScenes(Date startTime, Date endTime) {
        return kafkaConsumerReportRepository.getErrorScene(startTime, endTime);
    }


    /**
     * Replays one report. The caller's object is kept as listed because save may return a
     * different instance, and the outcome has to end up on the caller's object.
     */
    private void consumerMessage(KafkaConsumerReport listed) {
        KafkaConsumerReport report = listed;
        try {
            // A row with no consumer bean name is only logged; its retry count, success flag and
            // error reason stay as they were.
            if (StringUtils.isBlank(report.getConsumerBean())) {
                log.info("scene: {} not found ConsumerBean. uniqueKey: {}, partition: {}; offset: {}",
                        report.getScene(), report.getUniqueKey(), report.getPartition(), report.getOffset());
                return;
            }

            Object consumerBean = SpringUtil.getBean(report.getConsumerBean());
            if (consumerBean instanceof ConsumerConvention) {
                // Each attempt that reaches a ConsumerConvention adds one, so a count of 2 becomes
                // 3 and is saved before consume runs.
                int retry = Conv.asInteger(report.getRetryCount());
                retry = retry + 1;
                report.setRetryCount(retry);
                report = this.save(report);
                // The check comes after the save, so the raised count is stored even when the
                // replay is skipped.
                if (report.getSuccess().equals(1)) {
                    //已标示为消费成功，则不继续消费
                    return;
                }
                // compensation is set only on the in-memory report; nothing here saves it unless
                // the catch block runs.
                report.setCompensation(true);
                ConsumerConvention<?, ?> consumerConvention = (ConsumerConvention<?, ?>) consumerBean;
                consumerConvention.consume(report);
                // The endpoints answer with the reports as listed, so they take the replay's outcome.
                listed.setSuccess(report.getSuccess());
            } else {
                // A bean that is not a ConsumerConvention is logged and its row is left untouched,
                // retry count included.
                log.info("scene: {} 未继承ConsumerConvention. uniqueKey: {}, partition: {}; offset: {}",
                        report.getScene(), report.getUniqueKey(), report.getPartition(), report.getOffset());
            }
        } catch (Exception ex) {
            // The new text replaces any earlier errorReason and is saved; if the failure came
            // before the first save, this attempt is not counted in retryCount.
            String msg = ExceptionUtil.getAllExceptionMessage(ex);
            // For example, a 2500-character message is stored as its first 2000 characters.
            if (msg.length() > MAX_ERRORREASON) {
                msg = Strings.substring(msg, 0, MAX_ERRORREASON);
            }
            report.setErrorReason(msg);
            save(report);
            log.warn("消费补偿失败:" + msg, ex);
        }
    }

    @Override
    public List<KafkaConsumerReport> getCompensateDataForUI(String scene, Integer success, Integer retry) {
        return kafkaConsumerReportRepository.getCompensateDataForUI(scene, success, retry);
    }

    @Override
    public Boolean ignoreCurrentConsumer(String scene, String uniqueKey) {
        // Sets success to 1, so later queries that select success 0 pass the row over and
        // consumerMessage returns early on it; a missing row gives false with nothing written.
        KafkaConsumerReport consumerReport = kafkaConsumerReportRepository.findBySceneAndUniqueKey(scene, uniqueKey);
        if (consumerReport != null) {
            consumerReport.setSuccess(1);
            int retry = consumerReport.getRetryCount() + 1;
            consumerReport.setRetryCount(retry);
            kafkaConsumerReportRepository.saveAndFlush(consumerReport);
            return true;
        }
        return false;
    }

}
