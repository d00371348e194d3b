/*
 * Runs write statements. `execute` runs one parameterised statement through `DaoUtils.exec` and
 * returns the affected-row count. `batchExecute` opens its own connection from `ConnectionFactory`
 * and runs a list of unparameterised statements in a single transaction. All of them are committed
 * together or all are rolled back.
 */
package com.garneno.wotu.jdbc.dao;

import com.garneno.wotu.jdbc.ConnectionFactory;
import com.garneno.wotu.jdbc.DaoRunner;
import com.garneno.wotu.jdbc.DbTypeEnum;
import com.garneno.wotu.jdbc.utils.DaoUtils;

import java.sql.Connection;
import java.util.List;

import lombok.SneakyThrows;
import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoExecute {
	private static final Logger log = LoggerFactory.getLogger(DaoExecute.class);

    /**
     * create/update/delete
     *
     * @param dbType  数据库类型
     * @param connClass 数据库链接配置
     * @param sql sql语句
     * @param params 参数
     * @return
     */
	@SneakyThrows
	public static <K> int execute(DbTypeEnum dbType, K connClass, final String sql, final List params) {
        int key = 0;
        log.info("--->sql--->{}", sql);
        log.info("--->param--->{}", params);
        key = (int) DaoUtils.exec(dbType, connClass, new DaoRunner(){
            @Override
            @SneakyThrows
            public Object run(Connection conn) {
                QueryRunner qr = new QueryRunner();//not use fetchSize here!!!
                // `update` returns the number of affected rows. An empty or null parameter list
                // passes null, so nothing is bound.
                return qr.update(conn,
                        sql,
                        (params != null && params.size()!=0)? params.toArray():null);
            }
        });

		return key;
	}

	/**
	 * 批量执行sql
	 *
	 * @param dbType
	 * @param _connstr
	 * @param sqls
	 * @return
	 */
	@SneakyThrows
	public static int batchExecute(DbTypeEnum dbType, String _connstr, List<String> sqls){
		int rz = 0;
		Connection conn = null;
		try{
			conn = ConnectionFactory.getConnection(dbType, _connstr);
			// Auto-commit is turned off so that the statements form one unit: if the second of
			// three fails, the rollback also undoes the first.
			conn.setAutoCommit(false);
	        QueryRunner qr = new QueryRunner();//not use fetchSize here!!!
	        for(String sql : sqls){
	        	log.info("--->sql--->{}", sql);
	        	// Counts are summed; statements affecting 2, 0 and 5 rows return 7.
	        	rz += qr.update(conn, sql);
	        }
	        conn.commit();
		}catch(Exception e){
			DbUtils.rollback(conn);
			log.error(e.toString());
			// Only the text of the original exception is carried into the new message, and no
			// cause is attached.
			throw new RuntimeException("--->BatchExecute error : " + e.toString());
		}finally{
			log.info("--->Close connection--->" + conn);
			// Runs on success and on failure, after the commit or rollback, so the connection is
			// not left open.
			DbUtils.close(conn);
		}
		return rz;
	}
}
