/*
 * Prints the column metadata that Dao.getSqlColumn reports for one query each against MySQL, SQL
 * Server and Oracle.
 */
package com.garneno.wotu.jdbc.test;

import com.garneno.wotu.jdbc.Dao;
import com.garneno.wotu.jdbc.DbTypeEnum;

public class SqlColumnTest {

    public static void main(String[] args) {
        // Each connection string is read from its own system property, with a local default when
        // the property is unset.
        String connStr = System.getProperty("wotu.jdbc.mysql", "server=localhost;userid=root;port=3306;database=wotu;");
        String connStr2 = System.getProperty("wotu.jdbc.sqlserver", "Data Source=localhost;Initial Catalog=CCERP;User id=sa;Password=PASSWORD_PLACEHOLDER;");
        String oracleStr = System.getProperty("wotu.jdbc.oracle", "Data source=localhost:orcl12cpdb;User Id=zeustest;Password=PASSWORD_PLACEHOLDER;");
        System.out.println("--->" + Dao.getSqlColumn(DbTypeEnum.MYSQL, connStr, "select *from devops_dict where id=1"));

        System.out.println("--->" + Dao.getSqlColumn(DbTypeEnum.MSSQL, connStr2, "select *from ay_old_cgdd_hz where djbh='222'"));

        System.out.println("--->" + Dao.getSqlColumn(DbTypeEnum.ORACLE, oracleStr, "select *from b_test where PURCHASEID='1'"));
    }
}
