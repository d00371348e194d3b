/*
 * Spring Data repository over producer report rows keyed by KafkaProducerReportPk. It finds one
 * report by scene and unique key, and lists reports by creation window, scene, success state and
 * retry count for resending. Derived queries take their SQL and row caps from their names, and
 * they sort by createTime so the oldest rows come first.
 */
package com.garneno.wotu.mq.kafka.core.repository;

import com.garneno.wotu.data.jpa.DataBaseRepository;
import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReport;
import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReportPk;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface KafkaProducerReportRepository extends DataBaseRepository<KafkaProducerReport, KafkaProducerReportPk> {

    /**
     * <p>
     * findBySceneAndUniqueKey
     * </p>
     *
     * @param scene     场景
     * @param uniqueKey 唯一id
     */
    KafkaProducerReport findBySceneAndUniqueKey(String scene, String uniqueKey);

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
     * Matches reports whose scene is not in sceneList, with the given success state and a
     * retryCount strictly below the limit, capped at 2000 oldest-first.
     */
    List<KafkaProducerReport> findFirst2000ByCreateTimeBetweenAndSceneNotInAndSuccessAndRetryCountLessThanOrderByCreateTime(
            Date startTime, Date endTime, List<String> sceneList, Integer success, Integer retryCount);

    /**
     * Returns up to 5000 reports of one scene and success state created within the inclusive
     * window, oldest first.
     */
    List<KafkaProducerReport> findFirst5000ByCreateTimeBetweenAndSceneAndSuccessOrderByCreateTime(
            Date startTime, Date endTime, String scene, Integer success
    );

    List<KafkaProducerReport> findFirst5000ByCreateTimeBetweenAndSuccessOrderByCreateTime(
            Date startTime, Date endTime, Integer success
    );

    /**
     * Retry filter is strict. For example, retryCount 5 matches rows with 0 to 4 retries.
     */
    List<KafkaProducerReport> findFirst2000ByCreateTimeBetweenAndSuccessAndRetryCountLessThanOrderByCreateTime(
            Date startTime, Date endTime, Integer success, Integer retryCount
    );

    List<KafkaProducerReport> findFirst2000ByCreateTimeBetweenAndSceneAndSuccessAndRetryCountLessThanOrderByCreateTime(
            Date startTime, Date endTime, String scene, Integer success, Integer retryCount
    );

    /**
     * Returns each scene once if it has a row with success = 0 in the inclusive window.
     */
    @Query("select distinct scene from KafkaProducerReport " +
            "where createTime between :startTime and :endTime and success = 0")
    List<String> getErrorScene(@Param("startTime") Date startTime, @Param("endTime") Date endTime);

    /**
     * Takes success before retry, the reverse of KafkaConsumerReportRepository.getCompensateData.
     * Both are Integer, so a swap compiles silently.
     */
    default List<KafkaProducerReport> getCompensateData(Date startTime, Date endTime, Integer success, Integer retry) {
        return findFirst2000ByCreateTimeBetweenAndSuccessAndRetryCountLessThanOrderByCreateTime(startTime, endTime, success, retry);
    }

    /**
     * Scene-filtered form of getCompensateData; the five arguments are forwarded in their declared
     * order.
     */
    default List<KafkaProducerReport> getCompensateDataBySceneWithDate(Date startTime, Date endTime, String scene, Integer success, Integer retry) {
        return findFirst2000ByCreateTimeBetweenAndSceneAndSuccessAndRetryCountLessThanOrderByCreateTime(
                startTime, endTime, scene, success, retry
        );
    }

}
