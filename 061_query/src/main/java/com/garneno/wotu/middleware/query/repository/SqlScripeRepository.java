/*
 * Spring Data repository for SqlScripeInfo. SqlScripeServiceImpl calls both single-row finders
 * behind its cache.
 */
package com.garneno.wotu.middleware.query.repository;

import com.garneno.wotu.data.jpa.DataBaseRepository;
import com.garneno.wotu.middleware.query.entity.SqlScripeInfo;

import org.springframework.stereotype.Repository;

@Repository
public interface SqlScripeRepository extends DataBaseRepository<SqlScripeInfo, Long> {
    SqlScripeInfo findBySqlName(String sqlName);

    SqlScripeInfo findByGuidString(String guidString);
}
