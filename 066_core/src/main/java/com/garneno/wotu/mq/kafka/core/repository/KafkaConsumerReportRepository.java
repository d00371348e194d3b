/*
 * Spring Data repository over consumer report rows keyed by KafkaConsumerReportPk. It looks up one
 * report by scene and unique key, and lists reports by creation window, success state and retry
 * count for compensation. Query methods get their SQL from their names, and each result is capped
 * by the First5000 or First2000 in the name. The default methods only give shorter names to the
 * 2000-row queries and pass their arguments on.
 */
package com.garneno.wotu.mq.kafka.core.repository;

import com.garneno.wotu.data.jpa.DataBaseRepository;
import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport;
import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReportPk;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface KafkaConsumerReportRepository extends DataBaseRepository<KafkaConsumerReport, KafkaConsumerReportPk> {

    /**
     * <p>
     * findBySceneAndUniqueKey
     * </p>
     *
     * @param scene     场景
     * @param uniqueKey 唯一id
     */
    KafkaConsumerReport findBySceneAndUniqueKey(String scene, String uniqueKey);

    /**
     * <p>
     * countBySceneAndUniqueKey
     * </p>
     *
     * @param scene     场景
     * @param uniqueKey 唯一id
     */
    int countBySceneAndUniqueKey(String scene, String uniqueKey);

    /**
     * Returns reports in one success state created within the window, which Between treats as
     * inclusive at both ends, ordered oldest first. Rows beyond the first 5000 are not returned.
     */
    List<KafkaConsumerReport> findFirst5000ByCreateTimeBetweenAndSceneAndSuccessOrderByCreateTime(
            Date startTime, Date endTime, String scene, Integer success
    );

    /**
     * Same as the scene-filtered query above, but across every scene.
     */
    List<KafkaConsumerReport> findFirst5000ByCreateTimeBetweenAndSuccessOrderByCreateTime(
            Date startTime, Date endTime, Integer success
    );

    /**
     * Only rows with retryCount strictly below the passed value match. For example, a limit of 3
     * selects rows retried 0, 1 or 2 times.
     */
    List<KafkaConsumerReport> findFirst2000ByCreateTimeBetweenAndRetryCountLessThanAndSuccessOrderByCreateTime(
            Date startTime, Date endTime, Integer retryCount, Integer success
    );

    List<KafkaConsumerReport> findFirst2000ByCreateTimeBetweenAndSceneAndSuccessAndRetryCountLessThanOrderByCreateTime(
            Date startTime, Date endTime, String scene, Integer success, Integer retryCount
    );

    /**
     * JPQL query that returns each scene once if it has at least one row with success = 0 created
     * in the window.
     */
    @Query("select distinct scene from KafkaConsumerReport " +
            "where createTime between :startTime and :endTime and success = 0")
    List<String> getErrorScene(@Param("startTime") Date startTime, @Param("endTime") Date endTime);

    /**
     * UI界面补偿使用
     */
    List<KafkaConsumerReport> findFirst2000BySceneAndSuccessAndRetryCountGreaterThanEqualOrderByCreateTime(
            String scene, Integer success, Integer retryCount
    );

    /**
     * Takes no time window and uses GreaterThanEqual, so it selects rows whose retry count has
     * reached or passed the limit, the reverse of the LessThan filter used by the other
     * compensation queries.
     */
    default List<KafkaConsumerReport> getCompensateDataForUI(String scene, Integer success, Integer retry) {
        return findFirst2000BySceneAndSuccessAndRetryCountGreaterThanEqualOrderByCreateTime(scene, success, retry);
    }

    /**
     * Takes retry before success, and this order differs from
     * KafkaProducerReportRepository.getCompensateData. Both are Integer, so swapped arguments
     * still compile.
     */
    default List<KafkaConsumerReport> getCompensateData(Date startTime, Date endTime, Integer retry, Integer success) {
        return findFirst2000ByCreateTimeBetweenAndRetryCountLessThanAndSuccessOrderByCreateTime(
                startTime, endTime, retry, success
        );
    }

    /**
     * Like getCompensateData, but limited to one scene; arguments are forwarded in the same order.
     */
    default List<KafkaConsumerReport> getCompensateDataBySceneWithDate(Date startTime, Date endTime, String scene, Integer success, Integer retry) {
        return findFirst2000ByCreateTimeBetweenAndSceneAndSuccessAndRetryCountLessThanOrderByCreateTime(
                startTime, endTime, scene, success, retry
        );
    }

}
