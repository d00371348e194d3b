/*
 * Repository for JpaItem with String ids under the bean name jpaItemRepository, which matches the
 * entity's RepositoryBean name.
 */
package com.garneno.wotu.data.jpaitem;

import com.garneno.wotu.data.jpa.DataBaseRepository;
import org.springframework.stereotype.Repository;

@Repository("jpaItemRepository")
public interface JpaItemRepository extends DataBaseRepository<JpaFixtures.JpaItem, String> {
}
