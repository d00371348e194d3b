/*
 * Spring Data repository of configuration branch entities with Long ids; beyond the inherited
 * operations it lists the branches of one startId.
 */
package com.garneno.wotu.camunda.bpm.repository;

import com.garneno.wotu.camunda.bpm.entity.BpmConfigurationBranchEntity;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface BpmConfigurationBranchEntityRepository extends DataBaseRepository<BpmConfigurationBranchEntity, Long> {
    /**
     * Derived query; an unknown startId gives an empty list.
     */
    List<BpmConfigurationBranchEntity> findBpmConfigurationBranchEntitiesByStartId(String startId);
}
