/*
 * Runs select statements through `DaoUtils.exec`. A caller-supplied `ResultSetHandler` turns the
 * `ResultSet` into the returned object. All three methods use a fixed fetch-size hint.
 * `queryLimit` also caps the rows the driver returns. `queryPage` first rewrites the SQL with
 * `DaoUtils.getPageSql`, and that step needs the live connection.
 */
package com.garneno.wotu.jdbc.dao;

import com.garneno.wotu.jdbc.DaoRunner;
import com.garneno.wotu.jdbc.DbTypeEnum;
import com.garneno.wotu.jdbc.utils.DaoUtils;

import java.sql.Connection;
import java.util.List;

import lombok.SneakyThrows;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.StatementConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoQuery {
	private static final Logger log = LoggerFactory.getLogger(DaoQuery.class);
	/**
	 * Passed as the JDBC fetch-size hint, which controls how many rows the driver fetches per
	 * round trip; it does not limit the total number of rows.
	 */
	private static final int fetchSize = 1000;
	/**
	 * select
	 *
	 * @param dbType  数据库类型
	 * @param connClass 数据库链接
	 * @param sql    sql语句(查询或其他)
	 * @param params 参数
	 * @param rsh   resultset
	 */
	@SneakyThrows
	public static <K> Object query(DbTypeEnum dbType, K connClass, final String sql, final List params, final ResultSetHandler rsh) {
		log.info("--->sql--->{}", sql);
		log.info("--->param--->{}", params);
		Object obj = DaoUtils.exec(dbType, connClass, new DaoRunner() {
			@Override
			@SneakyThrows
			public Object run(Connection conn) {
				// `StatementConfiguration` takes, in order, fetch direction, fetch size, max field
				// size, max rows and query timeout; null leaves that setting at the driver
				// default.
				StatementConfiguration stmtConfig = new StatementConfiguration(null, fetchSize, null, null, null);
				QueryRunner qr = new QueryRunner(stmtConfig);
				return qr.query(conn,
						sql,
						rsh,
						(params != null && params.size()!=0)? params.toArray():null);
			}
		});

        return obj;
	}

    @SneakyThrows
    public static <K> Object queryLimit(DbTypeEnum dbType, K connClass, final String sql, final List params, final ResultSetHandler rsh, final Integer maxRows){
        Object rz;
        // Checked before logging or opening a connection, so a missing limit fails without
        // touching the database.
        if(maxRows==null)
            throw new RuntimeException("maxRows不能为空！");

        log.info("--->sql--->{}", sql);
        log.info("--->param--->{}", params);
        rz =  DaoUtils.exec(dbType, connClass, new DaoRunner() {
            @Override
            @SneakyThrows
            public Object run(Connection conn) {
                // `maxRows` sits in the fourth slot, so it becomes the statement's max-rows limit;
                // the driver silently drops rows beyond it.
                StatementConfiguration stmtConfig = new StatementConfiguration(null, fetchSize, null, maxRows, null);
                QueryRunner qr = new QueryRunner(stmtConfig);
                return qr.query(conn,
                        sql,
                        rsh,
                        (params != null && params.size()!=0)? params.toArray():null);
            }
        });

        return rz;
    }

	/**
	 * 带分页参数的查询
	 *
	 * @param dbType
	 * @param connClass
	 * @param sql
	 * @param params
	 * @param rsh
	 * @param page 页码
	 * @param pageSize 每页显示记录数
	 * @return
	 */
	@SneakyThrows
	public static <K> Object queryPage(DbTypeEnum dbType, K connClass, final String sql, final List params, final ResultSetHandler rsh, final int page, final int pageSize){
        return DaoUtils.exec(dbType, connClass, new DaoRunner() {
            @Override
            @SneakyThrows
            public Object run(Connection conn) {
                StatementConfiguration stmtConfig = new StatementConfiguration(null, fetchSize, null, null, null);
                QueryRunner qr = new QueryRunner(stmtConfig);
                // The paging SQL is built inside the runner because `getPageSql` needs the open
                // connection. The rewritten SQL is logged here rather than the caller's original.
                String sqlScript = DaoUtils.getPageSql(conn, sql, page, pageSize);
                log.info("--->sql--->{}", sqlScript);
                log.info("--->param--->{}", params);
                return qr.query(conn,
                        sqlScript,
                        rsh,
                        (params != null && params.size()!=0)? params.toArray():null);
            }
        });
	}
}
