/*
 * Reads stored SQL scripts by name or guid, splits a script into statements, and saves scripts.
 */
package com.garneno.wotu.middleware.query.service;

import com.garneno.wotu.middleware.query.entity.SqlScripeInfo;

public interface SqlScripeService {
    SqlScripeInfo getSqlScripe(String sqlName);

    SqlScripeInfo getSqlScripeByGuidString(String guidString);

    String[] getSqlStrings(String sqlName);

    String getFirstSqlString(String sqlName);

    SqlScripeInfo save(SqlScripeInfo sqlScripe);
}
