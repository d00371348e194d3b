/*
 * Looks up SqlScripeInfo rows through SqlScripeRepository and splits their script text into
 * statements. Every read method is cached in the SqlScript cache under keys from the
 * sqlScriptKeyGenerator bean. save writes through the repository and flushes at once.
 */
package com.garneno.wotu.middleware.query.service.impl;

import com.garneno.wotu.StringUtils;
import com.garneno.wotu.middleware.query.entity.SqlScripeInfo;
import com.garneno.wotu.middleware.query.repository.SqlScripeRepository;
import com.garneno.wotu.middleware.query.service.SqlScripeService;
import com.garneno.wotu.util.extension.SqlStringUtil;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SqlScripeServiceImpl implements SqlScripeService {
    private static final String SQL_SCRIPT_CACHE = "SqlScript";
    private static final String SQL_SCRIPT_KEY_GENERATOR = "sqlScriptKeyGenerator";

    @Autowired
    private SqlScripeRepository sqlScripeRepository;

    @Qualifier("defaultJdbcTemplate")
    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    @Override
    @Cacheable(cacheNames = SQL_SCRIPT_CACHE, keyGenerator = SQL_SCRIPT_KEY_GENERATOR)
    public SqlScripeInfo getSqlScripe(String sqlName) {
        return sqlScripeRepository.findBySqlName(sqlName);
    }

    @Override
    @Cacheable(cacheNames = SQL_SCRIPT_CACHE, keyGenerator = SQL_SCRIPT_KEY_GENERATOR)
    public SqlScripeInfo getSqlScripeByGuidString(String guidString) {
        return sqlScripeRepository.findByGuidString(guidString);
    }

    @Override
    @Cacheable(cacheNames = SQL_SCRIPT_CACHE, keyGenerator = SQL_SCRIPT_KEY_GENERATOR)
    public String[] getSqlStrings(String sqlName) {
        // This call goes through this rather than the Spring proxy. Under proxy-based caching,
        // getSqlScripe's own cache is skipped here and only the getSqlStrings result is cached.
        SqlScripeInfo sqlScripe = this.getSqlScripe(sqlName);
        // A missing row or blank script throws. Spring caches nothing for a call that throws, so a
        // failing name is looked up again on every call.
        if (sqlScripe == null) throw new RuntimeException(MessageFormat.format("SqlName：{0} 没有找到", sqlName));

        String sql = sqlScripe.getSqlScripe();
        if (StringUtils.isBlank(sql))
            throw new RuntimeException(MessageFormat.format("没有找到对应的Sql语句。SqlName：{0} ", sqlName));

        return SqlStringUtil.split(sql);
    }

    @Override
    @Cacheable(cacheNames = SQL_SCRIPT_CACHE, keyGenerator = SQL_SCRIPT_KEY_GENERATOR)
    public String getFirstSqlString(String sqlName) {
        // Also called through this, so under proxy-based caching the getSqlStrings cache is
        // bypassed. The result is the first split statement, and failures match getSqlStrings.
        return this.getSqlStrings(sqlName)[0];
    }

    @Override
    @Transactional
    public SqlScripeInfo save(SqlScripeInfo sqlScripe) {
        // saveAndFlush sends the insert or update inside this transaction before returning. A
        // stale version therefore fails here, and the returned entity carries its generated pk.
        return sqlScripeRepository.saveAndFlush(sqlScripe);
    }
}
