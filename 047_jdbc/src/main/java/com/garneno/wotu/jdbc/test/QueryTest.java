/*
 * Times one Oracle query run through Dao.findMapListLimit and prints the number of rows returned
 * and the elapsed milliseconds.
 */
package com.garneno.wotu.jdbc.test;

import com.garneno.wotu.jdbc.Dao;
import com.garneno.wotu.jdbc.DbTypeEnum;

import java.util.Arrays;

public class QueryTest {

    public static void main(String[] args) {
        String str = System.getProperty("wotu.jdbc.mysql", "server=localhost;userid=root;port=3306;database=wotu;");
        String mysqlStr = System.getProperty("wotu.jdbc.librenms", "server=localhost;userid=librenms;pwd=PASSWORD_PLACEHOLDER;port=3306;database=librenms;pooling=true;charset=utf8;Allow User Variables=True;");

        String oracleStr = System.getProperty("wotu.jdbc.oracle", "Data source=localhost:orcl12cpdb;User Id=zeustest;Password=PASSWORD_PLACEHOLDER;");
        String sqlserverStr = System.getProperty("wotu.jdbc.sqlserver", "server=localhost;ID=sa;PASSWORD=PASSWORD_PLACEHOLDER;DATABASE=lztest;");
        // The timer starts before the call, so the elapsed time includes opening the connection as
        // well as fetching rows.
        long beginTime = System.currentTimeMillis();

        // An empty parameter list suits a query with no placeholders, and 100000 caps how many
        // rows are read.
        System.out.println("findMapList-oracle--->" + Dao.findMapListLimit(DbTypeEnum.ORACLE, oracleStr, "select *from tb_zeus_sys_user", Arrays.asList(), 100000).size());
        long endTime = System.currentTimeMillis();
        long costedTime = endTime - beginTime;
        System.out.println("耗时：" + costedTime + "ms");
    }
}
