/*
 * Runs a two-row batch update against MySQL through Dao.batch and prints each per-row result, then
 * calls Dao.execute once to set the same row back. The connection string comes from the
 * wotu.jdbc.mysql system property, with a local default.
 */
package com.garneno.wotu.jdbc.test;

import com.google.common.collect.Lists;
import com.garneno.wotu.jdbc.Dao;
import com.garneno.wotu.jdbc.DbTypeEnum;

import java.util.Arrays;
import java.util.List;

public class BatchTest {

    public static void main(String[] args) {
        String connStr = System.getProperty("wotu.jdbc.mysql", "server=localhost;userid=root;port=3306;database=wotu;");
        String sql = "update devops_dict set dict_name=? where id=?";
        List<List<Object>> params = Lists.newArrayList();
        // Both parameter rows target id 3, so the second row's name is the one left after the
        // batch.
        List<Object> p1 = Arrays.asList("项目类型222", 3);
        List<Object> p2 = Arrays.asList("项目类型333", 3);
        params.add(p1);
        params.add(p2);

        int[] rzs = Dao.batch(DbTypeEnum.MYSQL, connStr, sql, params);
        for (int rz : rzs) {
            System.out.println("batch--->" + rz);
        }


        System.out.println("execute--->" + Dao.execute(DbTypeEnum.MYSQL, connStr, "update devops_dict set dict_name=? where id=?", Arrays.asList("项目类型", 3)));
    }
}
