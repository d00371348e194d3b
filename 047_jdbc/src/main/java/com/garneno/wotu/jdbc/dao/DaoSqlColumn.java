/*
 * Lists the column names and type names a SQL statement would produce, without executing it.
 * `getSqlColumn` prepares the statement on a connection from `DaoUtils.exec` and reads the
 * prepared statement's metadata. `getColumns` then picks the reading method by the driver's
 * metadata class (MySQL, Oracle or jTDS) and returns `ColumnVO` entries in column order.
 */
package com.garneno.wotu.jdbc.dao;

import com.garneno.wotu.jdbc.ColumnVO;
import com.garneno.wotu.jdbc.DaoRunner;
import com.garneno.wotu.jdbc.DbTypeEnum;
import com.garneno.wotu.jdbc.utils.DaoUtils;
import com.mysql.cj.result.Field;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import net.sourceforge.jtds.jdbc.JtdsResultSetMetaData;

import oracle.jdbc.OracleResultSetMetaData;

import org.apache.commons.dbutils.DbUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoSqlColumn {
    private static final Logger log = LoggerFactory.getLogger(DaoSqlColumn.class);

    /**
     * get columns and its type from sql
     *
     * @param dbType
     * @param _connstr
     * @param sql
     * @return
     */
    @SneakyThrows
    public static List getSqlColumn(DbTypeEnum dbType, String _connstr, final String sql){
        log.info("--->sql--->{}", sql);
        return  (List) DaoUtils.exec(dbType, _connstr, new DaoRunner(){
            @Override
            @SneakyThrows
            public Object run(Connection conn){
                PreparedStatement stmt = null;
                try{
                    stmt =conn.prepareStatement(sql);
                    // Metadata is read from the prepared statement, so the SQL is parsed but never
                    // run and no rows are fetched.
                    ResultSetMetaData rsmd = stmt.getMetaData();
                    return getColumns(rsmd);
                }finally{
                    // Closed in `finally` so the statement is released even if reading the
                    // metadata fails. The column list has already been built by then.
                    DbUtils.close(stmt);
                }
            }
        });
    }

    /**
     * Reads column names and type names for MySQL, Oracle and jTDS metadata;
     * other drivers yield an empty list.
     *
     * @param rsmd
     * @return
     */
    @SneakyThrows
    private static List<ColumnVO> getColumns(ResultSetMetaData rsmd) {
        List<ColumnVO> columns = new ArrayList<ColumnVO>();
        // If a driver returns null metadata, none of the `instanceof` checks match and the result
        // is an empty list.
        if(rsmd instanceof com.mysql.cj.jdbc.result.ResultSetMetaData){
            com.mysql.cj.jdbc.result.ResultSetMetaData mysqlMetaData = (com.mysql.cj.jdbc.result.ResultSetMetaData)rsmd;
            // On MySQL each entry uses the driver's `Field` name and `MysqlType` enum text, not
            // the standard JDBC label and type-name calls.
            for(Field f:mysqlMetaData.getFields()){
                ColumnVO vo = new ColumnVO(f.getName(), f.getMysqlType().toString());
                columns.add(vo);
            }
        }else if(rsmd instanceof OracleResultSetMetaData){
            int columnCount = rsmd.getColumnCount();
            for(int i=1;i<=columnCount;i++){
                // JDBC columns are 1-based, so a three-column select reads indexes 1 to 3. The
                // label reflects any alias in the SQL.
                ColumnVO vo = new ColumnVO(rsmd.getColumnLabel(i), rsmd.getColumnTypeName(i));
                columns.add(vo);
            }
        }else if(rsmd instanceof JtdsResultSetMetaData){
            int columnCount = rsmd.getColumnCount();
            for(int i=1;i<=columnCount;i++){
                ColumnVO vo = new ColumnVO(rsmd.getColumnLabel(i), rsmd.getColumnTypeName(i));
                columns.add(vo);
            }
        }
        return columns;
    }
}
