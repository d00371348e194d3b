/*
 * Spring Data repository for BranchSqlScripeInfo with Long ids. Both finders are derived from
 * their method names, pair a key with branchId, and return a single row.
 */
package com.garneno.wotu.middleware.query.repository;

import com.garneno.wotu.data.jpa.DataBaseRepository;
import com.garneno.wotu.middleware.query.entity.BranchSqlScripeInfo;

import org.springframework.stereotype.Repository;

@Repository
public interface BranchSqlScripeRepository extends DataBaseRepository<BranchSqlScripeInfo, Long> {
    BranchSqlScripeInfo findByStdQuerySqlGuidAndBranchId(String stdQuerySqlGuid, String branchId);

    BranchSqlScripeInfo findByQueryExtPkAndBranchId(long queryExtPk, String branchId);

}
