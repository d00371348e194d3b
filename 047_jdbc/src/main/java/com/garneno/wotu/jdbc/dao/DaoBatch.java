/*
 * Runs one SQL template several times as a JDBC batch, with one parameter row per execution.
 * `batch` turns the caller's nested lists into the two-dimensional array that `QueryRunner`
 * expects, and hands the work to `DaoUtils.exec` through a `DaoRunner`; that runner receives the
 * `Connection`.
 */
package com.garneno.wotu.jdbc.dao;

import com.garneno.wotu.jdbc.DaoRunner;
import com.garneno.wotu.jdbc.DbTypeEnum;
import com.garneno.wotu.jdbc.utils.DaoUtils;

import java.sql.Connection;
import java.util.List;

import lombok.SneakyThrows;
import org.apache.commons.dbutils.QueryRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoBatch {
    private static final Logger log = LoggerFactory.getLogger(DaoBatch.class);

    /**
     * 批量执行sql
     *
     * @param dbType  数据库类型
     * @param connClass 数据库链接配置
     * @param sql  批量执行的sql模板
     * @param paramList  批量执行的参数
     * @return batch count
     */
    @SneakyThrows
    public static <K> int [] batch(DbTypeEnum dbType, K connClass, final String sql, final List<List<Object>> paramList) {
        int [] rz = null;
        // One array slot per inner list: `[[1,"a"],[2,"b"]]` becomes `{{1,"a"},{2,"b"}}`. A null
        // `paramList` throws a `NullPointerException` here, before anything is logged.
        Object [][] params = new Object[paramList.size()][];
        for(int i=0; i<paramList.size(); i++) {
            params[i] = paramList.get(i).toArray();
        }
        log.info("--->sql--->{}", sql);
        log.info("--->param--->{}", paramList);
        rz = (int[]) DaoUtils.exec(dbType, connClass, new DaoRunner(){
            @Override
            @SneakyThrows
            public Object run(Connection conn) {
                QueryRunner qr = new QueryRunner();
                // `QueryRunner.batch` returns one update count per parameter row, in the same
                // order as `params`.
                return qr.batch(conn, sql, params);
            }
        });

        return rz;
    }
}
