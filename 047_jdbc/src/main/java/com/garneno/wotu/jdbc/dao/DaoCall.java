/*
 * Calls stored procedures through a generated `call name(?,...)` statement. `call` binds plain
 * values and returns the update count. `callQuery` appends a cursor out parameter and returns the
 * cursor rows as a list of column-to-value maps. On the `callQuery` path, `fillStatement`,
 * `execute` and `retrieveOutParameters` must run in that order on the same statement. The fill and
 * retrieve steps walk the same list in the same order, so each out parameter is read from the
 * 1-based position where it was registered.
 */
package com.garneno.wotu.jdbc.dao;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.garneno.wotu.jdbc.DaoOutParameter;
import com.garneno.wotu.jdbc.DaoRunner;
import com.garneno.wotu.jdbc.DbTypeEnum;
import com.garneno.wotu.jdbc.utils.DaoUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoCall {
    private static final Logger log = LoggerFactory.getLogger(DaoCall.class);

    /**
     * 执行存储过程
     *
     * @param dbType  数据库类型
     * @param connClass 数据库链接配置
     * @param procedureName  存储过程名称
     * @param params 存储过程参数
     */
    @SneakyThrows
    public static <K> int call(DbTypeEnum dbType, K connClass, String procedureName, final List params) {
        // The placeholder count comes from `params`, so it always matches the array bound below.
        String sql = getCallSql(procedureName, params);
        log.info("--->sql--->{}", sql);
        log.info("--->param--->{}", params);
        int key = (int) DaoUtils.exec(dbType, connClass, new DaoRunner(){
            @Override
            @SneakyThrows
            public Object run(Connection conn) {
                QueryRunner qr = new QueryRunner();
                // `QueryRunner.execute` returns an `int` count, which the `(int)` cast above
                // unboxes. An empty or null list passes null, so the statement runs with no bound
                // parameters.
                return qr.execute(conn,
                        sql.toString(),
                        (params != null && params.size()!=0)? params.toArray():null);
            }
        });

        return key;
    }

    @SneakyThrows
    public static <K> List<Object> callQuery(DbTypeEnum dbType, K connClass, String procedureName, final List params) {
        // Copies into a new list so that appending the out parameter never changes the caller's
        // list. A null input starts from an empty list.
        final List allParams = params != null ? Lists.newArrayList(params) : Lists.newArrayList();
        // The cursor out parameter always goes last, so the procedure's cursor argument must be
        // its final parameter. With 2 inputs the SQL is ` call p(?,?,?) ` and the cursor is at
        // index 3.
        DaoOutParameter out = new DaoOutParameter(Types.REF_CURSOR,List.class);
        allParams.add(out);
        String sql = getCallSql(procedureName, allParams);
        log.info("--->sql--->{}", sql);
        log.info("--->param--->{}", allParams);
        List<Object> rs = (List) DaoUtils.exec(dbType, connClass, new DaoRunner(){
            @Override
            @SneakyThrows
            public Object run(Connection conn) {
                CallableStatement call = null;
                try{
                    call = conn.prepareCall(sql.toString());
                    fillStatement(dbType,call,allParams);
                    call.execute();
                    retrieveOutParameters(dbType,call,allParams);
                }finally{
                    // Closing the statement before returning is fine because
                    // `retrieveOracleCursor` has already copied every row into plain maps.
                    DbUtils.close(call);
                }
                // The value is only set when the Oracle cursor branch ran; for other database
                // types it is whatever `DaoOutParameter` holds without a `setValue` call.
                return out.getValue();
            }
        });
        return rs;
    }

     @SneakyThrows
     private static void fillStatement( DbTypeEnum dbType,CallableStatement call, List params) {
         // `i` is incremented before each use, so it gives the 1-based JDBC parameter index for
         // the current element.
         int i = 0;
         for (Object value : params){
             i++;
             if(value instanceof DaoOutParameter){
                 DaoOutParameter outParameter = (DaoOutParameter) value;
                 // only Oracle cursor out parameters are registered
                 if(dbType.getCode().equals(DbTypeEnum.ORCL.getCode())
                         ||dbType.getCode().equals(DbTypeEnum.ORACLE.getCode())){
                         if(outParameter.getSqlType()==Types.REF_CURSOR){
                             call.registerOutParameter(i, OracleTypes.CURSOR);
                         }
                 }
             }else{
                 // Every element that is not a `DaoOutParameter` is bound as an input in list
                 // order.
                 call.setObject(i, value);
             }
         }
     }

     @SneakyThrows
     private static void retrieveOutParameters( DbTypeEnum dbType,CallableStatement call, List params){
         int i = 0;
         for(Object value : params){
             i++;
             if(value instanceof DaoOutParameter){
                 DaoOutParameter outParameter = (DaoOutParameter) value;
                 if(dbType.getCode().equals(DbTypeEnum.ORCL.getCode())
                         ||dbType.getCode().equals(DbTypeEnum.ORACLE.getCode())){
                     if(outParameter.getSqlType()==Types.REF_CURSOR){
                         retrieveOracleCursor(call, outParameter, i);
                     }
                 }
             }
         }
     }

     @SneakyThrows
     private static void retrieveOracleCursor(CallableStatement call, DaoOutParameter outParameter, int paramIndex){
         // Builds one `LinkedHashMap` per row so that columns keep their select order. Keys are
         // column labels, so two columns with the same label leave only the later value.
         List result =Lists.newArrayList();
         ResultSet rs = null;
         try{
             // The cursor is fetched through the Oracle-specific statement type; this cast is
             // reached only on the Oracle branch.
             rs = ((OracleCallableStatement)call).getCursor(paramIndex);
             ResultSetMetaData metaData = rs.getMetaData();
             int columnCount = metaData.getColumnCount();
             while(rs.next()){
                 Map row = new LinkedHashMap();
                 for(int j=1; j <=columnCount;j++){
                     String name = metaData.getColumnLabel(j);
                     Object value = rs.getObject(j);
                     row.put(name,value);
                 }
                 result.add(row);
             }
             // The out parameter is given the whole row list only after every row has been read.
             outParameter.setValue(result);
         } finally{
             DbUtils.close( rs);
         }
     }

     /**
      * Produces ` call name(?,?) ` with one `?` per element. A null or empty list gives ` call
      * name() `. The procedure name is concatenated into the text as is.
      */
     private static String getCallSql(String procedureName, List params){
         StringBuilder sql = new StringBuilder();
         List<String> prepareList =new ArrayList<String>();
         if(params!=null&&params.size()>0){
             for(Object param:params){
                 prepareList.add("?");
             }
         }
         sql.append(" call " + procedureName + "(" +
                 Joiner.on(",").join(prepareList) + ") ");
         return sql.toString();
     }
}
