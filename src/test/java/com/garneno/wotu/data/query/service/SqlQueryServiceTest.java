/*
 * Tests the SQL query service's named parameters and result shapes. Parameter names match
 * placeholders whatever their case, several statements fill numbered tables in one data set, and
 * executeScalar returns a single value. Date-time parameters keep their time, while date
 * parameters are cut to midnight.
 */
package com.garneno.wotu.data.query.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.data.query.service.vo.DataSet;
import com.garneno.wotu.data.query.service.vo.DataTable;
import com.garneno.wotu.data.query.service.vo.QueryParameter;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class SqlQueryServiceTest extends ApplicationTest {
    @Autowired
    SqlQueryService sqlQueryService;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void namedParametersMatchWhateverTheCaseAndFillTablesOfADataSet() {
        // A unique product number per run ensures exactly one row matches, so the count is 1.
        String no = "Q" + System.nanoTime();
        jdbc.update("insert into zz_test_merchandise(PRODNO, PRODNAME) values (?, 'plum')", no);
        List<QueryParameter> params = List.of(new QueryParameter("PRODNO", null, no));
        // Both statements bind the single PRODNO parameter, through :prodNo and :prodno, so
        // matching ignores case.
        DataSet set = sqlQueryService.executeDataSet(new String[]{
                "select PRODNAME as NAME from zz_test_merchandise where PRODNO = :prodNo",
                "select count(*) as CNT from zz_test_merchandise where PRODNO = :prodno"}, params);
        // Tables are named by position: the first is "Table", the next "Table1".
        DataTable first = set.getTables().get("Table");
        assertThat(first.getMetaData()).extracting("columnLabel").containsExactly("NAME");
        assertThat(first.getData()).containsExactly(Collections.singletonMap("NAME", "plum"));
        // The count comes back as a Long.
        assertThat(set.getTables().get("Table1").getData().get(0).get("CNT")).isEqualTo(1L);
        // Here the parameter carries the type name "String".
        assertThat(sqlQueryService.executeScalar("select PRODNAME from zz_test_merchandise where PRODNO = :p",
                List.of(new QueryParameter("p", "String", no)))).isEqualTo("plum");
    }

    @Test
    void dateTimeParametersKeepTheTimeAndDateParametersDropIt() {
        Object dateTime = sqlQueryService.executeScalar("select cast(:d as datetime)",
                List.of(new QueryParameter("d", "DateTime", "2024-01-02 03:04:05")));
        Object date = sqlQueryService.executeScalar("select cast(:d as datetime)",
                List.of(new QueryParameter("d", "Date", "2024-01-02 03:04:05")));
        // The connection's time zone is the database's, so the value reads back as it was written.
        assertThat(dateTime).isEqualTo(LocalDateTime.of(2024, 1, 2, 3, 4, 5));
        // The Date parameter drops the time part, so only midnight remains.
        assertThat(((LocalDateTime) date).toLocalTime()).isEqualTo(LocalTime.MIDNIGHT);
    }
}
