/*
 * Saves a two-statement SQL script under a unique name and runs it by that name through
 * QueryService, binding :no from a QueryParameter. Each statement's result lands in its own table
 * of the DataSet. It then reads the script back through SqlScripeService's accessors, checking
 * that each accessor still returns its own kind of value for the same name.
 */
package com.garneno.wotu.middleware.query;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.data.query.service.vo.DataSet;
import com.garneno.wotu.data.query.service.vo.QueryParameter;
import com.garneno.wotu.middleware.query.entity.SqlScripeInfo;
import com.garneno.wotu.middleware.query.service.QueryService;
import com.garneno.wotu.middleware.query.service.SqlScripeService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class QueryServiceTest extends ApplicationTest {
    @Autowired
    QueryService queryService;
    @Autowired
    SqlScripeService sqlScripeService;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void storedScriptRunsByNameAndEachCachedMethodKeepsItsOwnValue() {
        // The nanoTime suffix makes the script name and product number unique per run, so repeated
        // runs do not clash.
        String no = "S" + System.nanoTime();
        jdbc.update("insert into zz_test_merchandise(PRODNO, PRODNAME) values (?, 'fig')", no);
        SqlScripeInfo info = new SqlScripeInfo();
        info.setSqlName(no);
        // The second statement has a semicolon inside a quoted literal. Splitting must keep 'x;y'
        // whole, or the second table would not hold T = "x;y".
        info.setSqlScripe("select PRODNAME from zz_test_merchandise where PRODNO = :no; select 'x;y' as T");
        sqlScripeService.save(info);

        DataSet set = queryService.querySqlName(no, List.of(new QueryParameter("no", null, no)));
        // The first statement's table is named after the script itself.
        assertThat(set.getTables().get(no).getData().get(0)).containsEntry("PRODNAME", "fig");
        // The second statement's table gets the suffix "1", giving no + "1".
        assertThat(set.getTables().get(no + "1").getData().get(0)).containsEntry("T", "x;y");

        assertThat(sqlScripeService.getSqlScripe(no).getSqlName()).isEqualTo(no);
        // Two statements split into two strings.
        assertThat(sqlScripeService.getSqlStrings(no)).hasSize(2);
        assertThat(sqlScripeService.getFirstSqlString(no)).startsWith("select PRODNAME");
        // This is read again after getSqlStrings and getFirstSqlString ran for the same name, and
        // it must still return the script object, not the list or string those calls produced.
        assertThat(sqlScripeService.getSqlScripe(no).getSqlName()).isEqualTo(no);
    }
}
