/*
 * Spring Data repository of configuration entities with Long ids, adding one derived lookup by
 * startId.
 */
package com.garneno.wotu.camunda.bpm.repository;

import com.garneno.wotu.camunda.bpm.entity.BpmConfigurationEntity;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface BpmConfigurationEntityRepository extends DataBaseRepository<BpmConfigurationEntity, Long> {
    /**
     * Null when no row matches; more than one match throws.
     */
    BpmConfigurationEntity findBpmConfigurationEntityByStartId(String startId);
}
