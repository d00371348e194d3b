/*
 * Spring Data REST repository for Long-keyed BpmCC records, adding derived queries that find or
 * remove records by process definition key.
 */
package com.garneno.wotu.bpm.repository;

import com.garneno.wotu.bpm.entity.BpmCC;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import java.util.List;

import org.springframework.data.rest.core.annotation.RepositoryRestResource;

@RepositoryRestResource
public interface BpmCCRepository extends DataBaseRepository<BpmCC,Long>{

    /**
     * Both conditions must match, and a null argument becomes an IS NULL test.
     */
    List<BpmCC> findByActProcessDefinitionKeyAndDeleteFlag(String actProcessDefinitionKey,Integer DeleteFlag);

    /**
     * Derived delete loads every matching record whatever its delete flag, removes each one and
     * returns them.
     */
    List<BpmCC> deleteByActProcessDefinitionKey(String actProcessDefinitionKey);
}
