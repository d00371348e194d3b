/*
 * Calls the MySQL stored procedure proc_test with two inputs and one output parameter, then
 * queries row 3 of devops_dict, then runs Dao.callQuery against Oracle.
 */
package com.garneno.wotu.jdbc.test;

import com.garneno.wotu.jdbc.Dao;
import com.garneno.wotu.jdbc.DaoOutParameter;
import com.garneno.wotu.jdbc.DbTypeEnum;
import lombok.SneakyThrows;

import java.sql.Types;
import java.util.Arrays;

public class CallTest {

    @SneakyThrows
    public static void main(String[] args) {
        String connStr = System.getProperty("wotu.jdbc.mysql", "server=localhost;userid=root;port=3306;database=wotu;");
        // Dao.call fills this holder, so its value can only be read after the call returns; the
        // constructor takes the JDBC type code and the Java class for the value.
        DaoOutParameter outParameter = new DaoOutParameter(Types.VARCHAR, String.class);
        System.out.println("call--->" + Dao.call(DbTypeEnum.MYSQL, connStr, "proc_test", Arrays.asList("项目类型", 3, outParameter)));
        System.out.println("outParameter--->" + outParameter.getValue());

        System.out.println("findMapList by id--->" + Dao.findMapList(DbTypeEnum.MYSQL, connStr, "select *from devops_dict where id=?", Arrays.asList(3)));


        String oracleStr = System.getProperty("wotu.jdbc.oracle", "Data source=localhost:orcl12cpdb;User Id=zeustest;Password=PASSWORD_PLACEHOLDER;");
        System.out.println("callQuery--->" + Dao.callQuery(DbTypeEnum.ORACLE, oracleStr, "getobject", Arrays.asList("aaa")));

    }
}
