/*
 * Wraps each method marked with ConsumerMethod whose single argument binds to a
 * KafkaConsumerReport, so that a consumed message is handled at most once per scene and unique
 * key. For a normal message it asks KafkaConsumerReportService whether that pair was already
 * recorded, returns without running the method if so, and otherwise stores the report in a new
 * transaction before proceeding. Compensation messages skip both the check and the insert. After
 * the method returns, the report is marked success 1 and saved. If the method throws, the
 * exception propagates and the report is never marked successful.
 */
package com.garneno.wotu.mq.kafka.core.aspect;

import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport;
import com.garneno.wotu.mq.kafka.core.service.KafkaConsumerReportService;

import lombok.SneakyThrows;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class ConsumerAspect {
    private static final Logger log = LoggerFactory.getLogger(ConsumerAspect.class);
    @Autowired
    private KafkaConsumerReportService kafkaConsumerReportService;

    /**
     * SneakyThrows lets the Throwable from proceed escape without a throws clause; because the
     * advice is void, any value returned by the advised method is discarded.
     */
    @SneakyThrows
    @Around("@annotation(com.garneno.wotu.mq.kafka.core.annotation.ConsumerMethod) && args(report)")
    public void resolve(ProceedingJoinPoint joinPoint, KafkaConsumerReport report) {

            //校验请求
            if (report == null) {
                // Fails before any logging or lookup, since every later step reads fields of the
                // report.
                throw new IllegalArgumentException("Parameter report must not be null");
            }
            // Read once so the same branch choice governs both the pre-processing and the final
            // log message.
            boolean isCompensation = report.isCompensation();
            //非补偿消息需要开启事务并判定幂等性
            if (!isCompensation) {
                log.info("scene: {} begin process. uniqueKey: {}, partition: {}; offset: {}", report.getScene(), report.getUniqueKey(), report.getPartition(), report.getOffset());
                //判定幂等性
                if (kafkaConsumerReportService.idempotent(report.getScene(), report.getUniqueKey())) {
                    log.info("scene: {} has been processed. uniqueKey: {}, partition: {}; offset: {}", report.getScene(), report.getUniqueKey(), report.getPartition(), report.getOffset());
                    // Returning here skips proceed and the success update, so a repeated delivery
                    // of an already recorded message causes no side effects.
                    return;
                }
                //保存请求
                report = kafkaConsumerReportService.addWithNewTx(report);
            } else {
                log.info("scene: {} begin compensate. uniqueKey: {}, partition: {}; offset: {}", report.getScene(), report.getUniqueKey(), report.getPartition(), report.getOffset());
            }

            //执行方法
            joinPoint.proceed();
            //更新请求
            report.setSuccess(1);
            // Reassigned to the saved entity, so the closing log reads its fields from what save
            // returned.
            report = kafkaConsumerReportService.save(report);
            if (!isCompensation) {
                log.info("scene: {} end process. uniqueKey: {}, partition: {}; offset: {}", report.getScene(), report.getUniqueKey(), report.getPartition(), report.getOffset());
            } else {
                log.info("scene: {} end compensate. uniqueKey: {}, partition: {}; offset: {}", report.getScene(), report.getUniqueKey(), report.getPartition(), report.getOffset());
            }

    }

}
