/*
 * Spring Data repository of configuration relation entities with Long ids, adding one derived
 * lookup by startId.
 */
package com.garneno.wotu.camunda.bpm.repository;

import com.garneno.wotu.camunda.bpm.entity.BpmConfigurationRelationEntity;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface BpmConfigurationRelationEntityRepository extends DataBaseRepository<BpmConfigurationRelationEntity, Long> {
    /**
     * Null when no row matches; more than one match throws.
     */
    BpmConfigurationRelationEntity findBpmConfigurationRelationEntityByStartId(String startId);
}
