/*
 * Spring Data repository for BpmDefinition rows keyed by a String id. It offers finders derived
 * from method names plus two JPQL counts that return one map per group.
 */
package com.garneno.wotu.bpm.repository;

import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BpmDefinitionRepository extends DataBaseRepository<BpmDefinition, String> {

    /**
     * Derived from the method name: returns the matching row, or null when no row has this id.
     */
    BpmDefinition findFirstById(String id);

    List<BpmDefinition> findAllByIdIn(List<String> ids);

    /**
     * Every definition sharing the key; with no ORDER BY, the order is not fixed.
     */
    List<BpmDefinition> findAllByProcessDefinitionKey(String processDefinitionKey);

    /**
     * One row per process key: processDefinitionKey, num.
     */
    @Query("select new map(b.processDefinitionKey as processDefinitionKey, count(b) as num) from BpmDefinition b group by b.processDefinitionKey")
    List<Map> findAllByProcessDefinitionKeyGroupBy();

    /**
     * One row per category of the given type (all types when null): category, num.
     */
    @Query("select new map(b.category as category, count(b) as num) from BpmDefinition b where (:bpmType is null or b.bpmType = :bpmType) group by b.category")
    List<Map> findAllByCategoryGroupBy(@Param("bpmType") String bpmType);
}
