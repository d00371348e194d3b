/*
 * Updates a MySQL row with Dao.execute, applies two literal update statements through
 * Dao.tranBatchExecute, and then restores the original name with a final execute.
 */
package com.garneno.wotu.jdbc.test;

import com.garneno.wotu.jdbc.Dao;
import com.garneno.wotu.jdbc.DbTypeEnum;

import java.util.Arrays;
import java.util.List;

public class ExecuteTest {

    public static void main(String[] args) {
        String connStr = System.getProperty("wotu.jdbc.mysql", "server=localhost;userid=root;port=3306;database=wotu;");
        System.out.println("execute--->" + Dao.execute(DbTypeEnum.MYSQL, connStr, "update devops_dict set dict_name=? where id=?", Arrays.asList("项目类型aaa", 3)));

        // These statements carry no placeholders, because tranBatchExecute takes plain SQL strings
        // rather than parameter lists.
        List<String> sqls = Arrays.asList("update devops_dict set dict_name='项目类型111' where id=3"
                , "update devops_dict set dict_name='项目类型333' where id=3");
        System.out.println("tranBatchExecute--->" + Dao.tranBatchExecute(DbTypeEnum.MYSQL, connStr, sqls));

        System.out.println("execute--->" + Dao.execute(DbTypeEnum.MYSQL, connStr, "update devops_dict set dict_name=? where id=?", Arrays.asList("项目类型", 3)));

    }
}
