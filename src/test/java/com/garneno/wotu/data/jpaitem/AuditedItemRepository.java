/*
 * Repository for the audited fixture entity, with Long ids, on the program's repository base.
 */
package com.garneno.wotu.data.jpaitem;

import com.garneno.wotu.data.jpa.DataBaseRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AuditedItemRepository extends DataBaseRepository<JpaFixtures.AuditedItem, Long> {
}
