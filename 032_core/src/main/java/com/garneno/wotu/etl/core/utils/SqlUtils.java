/*
 * Builds the SQL text and named-parameter maps that a JDBC load step runs for replace, insert,
 * update, hard delete and soft delete, and fills "#{where...}" placeholders in configured queries.
 * Each builder turns a table name and rows (maps of field to value) into a TupleTwo of a statement
 * plus an array of parameter maps, whose keys match the ":name" placeholders in the statement. The
 * replace, insert and soft delete builders share one row-mapping pattern: a target-to-source map
 * is split into index-aligned lists, then each row is projected through it. A source can be a
 * Groovy Closure called with the row, a String naming a row field, or any other value used as a
 * constant. Case is handled by lowercasing maps with toLowerKey and toLowKeyVal, or by trying
 * uppercase and lowercase keys.
 */
package com.garneno.wotu.etl.core.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.google.common.base.Joiner;
import com.garneno.wotu.Conv;
import com.garneno.wotu.JsonArrayWrapper;
import com.garneno.wotu.etl.core.datasource.jdbc.LoadType;
import com.garneno.wotu.etl.core.model.SqlConfig;
import com.garneno.wotu.tuples.TupleTwo;

import groovy.lang.Closure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and the class keeps no state of its own. makeInsertSql does change its
 * input, because it removes filtered rows from the values it is given.
 */
public class SqlUtils {
    //jdbc 源配置文件中sql字符串，替换处理常量
    public final static String JDBC_SQL_RE_WHERE = "#{where}";

    /**
     * Read once from the system property when the class loads, so its value depends on the
     * platform.
     */
    public final static String Line_Separator = System.getProperty("line.separator");

    public final static String Id_Worker_Re = "@IdWorker";

    //load操作数据时sql常量
    public final static String Load_Sql_Re_Head = "#{values:";
    /**
     * Closes a placeholder opened by Load_Sql_Re_Head, giving the form "#{values:" + name + "}".
     */
    public final static String Load_Sql_Re_End = "}";

    //删除操作数据时sql常量
    public final static String Delete_Sql_Re_Where = "#{where}";
    /**
     * Same "#{ids:" prefix that getIdsParams matches with its regular expression;
     * Delete_Sql_Re_End closes it.
     */
    public final static String Delete_Sql_Re_Head = "#{ids:";
    public final static String Delete_Sql_Re_End = "}";

    /**
     * 解析sql中的字符串占位替换内容
     *
     * @param sqlConfig
     * @param params
     * @return
     */
    public static String getSql(SqlConfig sqlConfig, Map<String, ?> params) {
        // Callers must handle a null result when there is no config or the SQL is blank.
        if (sqlConfig == null || StringUtils.isBlank(sqlConfig.getSql())) {
            return null;
        }
        // Without params the configured SQL is returned as is, with any placeholders still in it.
        if (params == null || params.isEmpty()) {
            return sqlConfig.getSql();
        }
        String sql = sqlConfig.getSql();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null keys and values become empty strings, so a null value never replaces anything.
            String paramName = entry.getKey() == null ? "" : Conv.asString(entry.getKey());
            String paramValue = entry.getValue() == null ? "" : Conv.asString(entry.getValue());
            // A param named exactly "#{where}" replaces that bare placeholder. Any other name N
            // replaces "#{where:N}". For example, {"status": "and s=1"} turns "... where 1=1
            // #{where:status}" into "... where 1=1 and s=1".
            String wherePlaceholderInSql = paramName;
            if (!JDBC_SQL_RE_WHERE.equals(paramName)) {
                wherePlaceholderInSql = String.format("#{where:%s}", paramName);
            }
            // An empty value leaves the placeholder in the SQL. String.replace swaps every
            // occurrence, and params are applied in the map's iteration order.
            if (sql.contains(wherePlaceholderInSql) && paramValue != null && paramValue.length() > 0) {
                sql = sql.replace(wherePlaceholderInSql, paramValue);
            }
        }
        return sql;
    }

    /**
     * 动态组装的 replaceInto 语句 带params参数信息
     *
     * @param values
     * @param targetTableName
     * @param targetSourceMap  字段与值的映射
     * @return
     */
    public static TupleTwo<String, Map<String, Object>[]> makeReplaceIntoLoadSql(JsonArrayWrapper values, String targetTableName, Map targetSourceMap) {
        // Three index-aligned lists built from targetSourceMap: the column name, its ":column"
        // placeholder, and the source spec for that column.
        List<String> targetFieldList = new ArrayList(targetSourceMap.size());
        List<String> namedTargetFieldList = new ArrayList(targetSourceMap.size());
        List<Object> sourceFieldList = new ArrayList(targetSourceMap.size());
        Iterator it = targetSourceMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String targetField = Conv.asString(entry.getKey());
            sourceFieldList.add(entry.getValue());
            targetFieldList.add(targetField);
            namedTargetFieldList.add(":" + targetField);
        }
        // Columns and placeholders follow the map's iteration order. Each placeholder is named
        // after its column, so every row's parameter map binds by name.
        StringBuilder sb = getReplaceIntoSql(targetTableName, targetFieldList, namedTargetFieldList);
        // One parameter map per input row, in the same order as values.
        Map<String, Object>[] arrayData = new LinkedHashMap[values.size()];
        int index = 0;
        for (Object value : values) {
            // Each element must be a Map, otherwise the cast throws ClassCastException.
            Map<String, ?> sourceRow = (Map) value;
            Map<String, Object> targetRow = new LinkedHashMap(targetFieldList.size());
            for (int idx = 0; idx < targetFieldList.size(); idx++) {
                String targetField = targetFieldList.get(idx);
                Object sourceField = sourceFieldList.get(idx);
                if (sourceField instanceof Closure) {
                    Closure closure = (Closure) sourceField;
                    Object valueRaw = closure.call(sourceRow);
                    if (valueRaw != null) {
                        targetRow.put(targetField, Conv.asString(valueRaw));
                    } else {
                        targetRow.put(targetField, null);
                    }
                } else if (sourceField instanceof String) {
                    String propName = (String) sourceField;
                    // The field is looked up by its exact-case name. A missing or null field binds
                    // null, so the column is written as NULL. Every other value is bound as its
                    // Conv.asString form.
                    if (sourceRow.containsKey(propName) && sourceRow.get(propName) != null) {
                        targetRow.put(targetField, Conv.asString(sourceRow.get(propName)));
                    } else {
                        targetRow.put(targetField, null);
                    }
                } else {
                    targetRow.put(targetField, Conv.asString(sourceField));
                }
            }
            if (arrayData[index] == null) {
                arrayData[index] = targetRow;
            } else {
                arrayData[index].putAll(targetRow);
            }
            index++;
        }
        return TupleTwo.creat(sb.toString(), arrayData);
    }

    /**
     * 动态组装的 insert 语句 带params参数信息
     *
     * @param values
     * @param targetTableName
     * @param selfValues       字段与值的映射
     * @param insertFilter
     * @return
     */
    public static TupleTwo<String, Map<String, Object>[]> makeInsertSql(JsonArrayWrapper values, String targetTableName, Map<String,String> selfValues, Map<String,Object> insertFilter) {
        //复制一份用于遍历，遍历时可从 values 中删除
        List innerList = new ArrayList();
        for (Object value : values) {
            innerList.add(value);
        }
        JsonArrayWrapper newArr = new JsonArrayWrapper(innerList);

        //过滤数据
        if (CollectionUtils.isNotEmpty(insertFilter)){
            // A row survives only if every filter entry matches. Row keys are lowercased first, so
            // in practice only the lowercase key finds a value. For example, filter {STATUS: 1}
            // keeps row {Status: 1}, but equals is type-sensitive, so an Integer 1 does not match
            // a Long 1.
            for (Object value : newArr) {
                boolean flag = true;
                Map rowData = (Map) value;
                rowData = toLowerKey(rowData);
                for (String key : insertFilter.keySet()) {
                    Object judgeValue = insertFilter.get(key);
                    String upKey = key.toUpperCase(Locale.ROOT);
                    String lowKey = key.toLowerCase(Locale.ROOT);
                    // Filter values must be non-null, or judgeValue.equals throws
                    // NullPointerException.
                    boolean hasMappingValue = judgeValue.equals(rowData.get(upKey)) || judgeValue.equals(rowData.get(lowKey));
                    if(!hasMappingValue){
                        flag = false;
                        break;
                    }
                }
                //不符合要求 删除
                if(!flag){
                    // The rejected row is removed from the caller's values, not from the copy
                    // being iterated. The log reads its "PK" key with exact case.
                    values.remove(value);
                    System.out.println("非关注数据  不执行插入:"+ JSONObject.parseObject(JSON.toJSONString(value)).getString("PK"));
                }
            }
        }
        // If every row was filtered out, or none came in, an empty SQL string and an empty array
        // are returned, and the caller has to check for this.
        if (CollectionUtils.isEmpty(values)) {
            return TupleTwo.creat("", new LinkedHashMap[0]);
        }
        //以第一行数据的字段作为 插入字段与值的映射
        Map<String, Object> rowDate = (Map<String, Object>) values.get(0);
        rowDate.remove("operateType");
        rowDate.remove("tableName");
        Map targetSourceMap = new LinkedHashMap();
        // Without selfValues each column maps to itself, lowercased. For example, a first row {PK,
        // Name} gives pk->pk and name->name.
        if (CollectionUtils.isEmpty(selfValues)) {
            for (String key : rowDate.keySet()) {
                targetSourceMap.put(key.toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
            }
        } else {
            // toLowKeyVal lowercases both the columns and the source names, and returns a HashMap,
            // so column order follows hash order. This is harmless because parameters bind by
            // name.
            targetSourceMap = toLowKeyVal(selfValues);
        }

        List<String> targetFieldList = new ArrayList(targetSourceMap.size());
        List<String> namedTargetFieldList = new ArrayList(targetSourceMap.size());
        List<Object> sourceFieldList = new ArrayList(targetSourceMap.size());
        Iterator it = targetSourceMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String targetField = Conv.asString(entry.getKey());
            sourceFieldList.add(entry.getValue());
            targetFieldList.add(targetField);
            namedTargetFieldList.add(":" + targetField);
        }
        System.out.println("执行 insert 方法");
        StringBuilder sb = geInsertSql(targetTableName, targetFieldList, namedTargetFieldList);
        Map<String, Object>[] arrayData = new LinkedHashMap[values.size()];
        int index = 0;
        for (Object value : values) {
            // Each row is lowercased before lookup, so the lowercase source names match fields of
            // any case. Closures also receive this lowercased copy.
            Map<String, Object> newValue = toLowerKey((Map<String, Object>) value);
            Map<String, Object> sourceRow = newValue;
            Map<String, Object> targetRow = new LinkedHashMap(targetFieldList.size());
            for (int idx = 0; idx < targetFieldList.size(); idx++) {
                String targetField = targetFieldList.get(idx);
                Object sourceField = sourceFieldList.get(idx);
                if (sourceField instanceof Closure) {
                    Closure closure = (Closure) sourceField;
                    Object valueRaw = closure.call(sourceRow);
                    if (valueRaw != null) {
                        targetRow.put(targetField, Conv.asString(valueRaw));
                    } else {
                        targetRow.put(targetField, null);
                    }
                } else if (sourceField instanceof String) {
                    String propName = (String) sourceField;
                    if (sourceRow.containsKey(propName) && sourceRow.get(propName) != null) {
                        String val = Conv.asString(sourceRow.get(propName));
                        // Any value whose text contains "isNull" anywhere binds as null. For
                        // example, "isNull" becomes null, while "abc" is kept.
                        if (val.contains("isNull")){
                            val = null;
                        }
                        targetRow.put(targetField, val);
                    } else {
                        targetRow.put(targetField, null);
                    }
                } else {
                    targetRow.put(targetField, Conv.asString(sourceField));
                }
            }
            if (arrayData[index] == null) {
                arrayData[index] = targetRow;
            } else {
                arrayData[index].putAll(targetRow);
            }
            index++;
        }
        return TupleTwo.creat(sb.toString(), arrayData);
    }

    /**
     * Returns the lowercased target-to-source map cut down to targets that also appear as keys of
     * the lowercased row. For example, row {NAME: x} with values {NAME: "Full", AGE: "age"} gives
     * {name: "full"}.
     */
    private static Map getUpdateFiledMap(Map<String, Object> rowDate, Map<String, String> values) {
        Map<String, Object> newRowData = toLowerKey(rowDate);
        Map<String, String> newValMap = toLowKeyVal(values);
        Map finalFiledTargetMap = new HashMap();
        for (String key : newValMap.keySet()) {
            finalFiledTargetMap.put(key, newValMap.get(key));
        }
        // Entries are removed from the separate copy while the loop iterates newValMap, so the
        // iteration is never modified.
        newValMap.keySet().forEach(key -> {
            if (!newRowData.containsKey(key)) {
                finalFiledTargetMap.remove(key);
            }
        });
        return finalFiledTargetMap;
    }

    /**
     * 动态组装的 Update 语句 带params参数信息
     *
     * @param rowDate
     * @param targetTableName
     * @param whereName
     * @param values
     * @param offset
     * @return
     */
    public static TupleTwo<String, Map<String, Object>[]> makeUpdateSql(Map<String, Object> rowDate, String targetTableName, Map whereName, Map<String, String> values, String offset) {
        // A where map is required, and a null one throws RuntimeException before any other check.
        if (whereName == null) {
            throw new RuntimeException(" if  you chooese (isNeedBackQuery is fasle) for update , you need give a where condition for this sql");
        }
        //直接执行update的话 需要包含version
        if (!rowDate.containsKey("version") && !rowDate.containsKey("VERSION")) {
            Object pk = rowDate.get("pk");
            if (pk == null) {
                pk = rowDate.get("PK");
            }
            System.out.println("直接执行update 条件中缺乏版本号：" + targetTableName+"=="+"PK :"  + pk + "===>offset:" + offset);
            return null;
        }
        //字段转小写：
        Map<String, Object> newRowDate = toLowerKey(rowDate);
        Map<String, String> newValues = toLowKeyVal(values);

        // Every original field goes into the parameters with its key lowercased, including the
        // where and version fields. This lets each named parameter in the final SQL resolve.
        // JSONObject values are bound as null.
        Map<String, Object> paramValues = new LinkedHashMap();
        for (String key : rowDate.keySet()) {
            Object val = rowDate.get(key);
            if (val instanceof JSONObject) {
                val = null;
            }
            paramValues.put(key.toLowerCase(Locale.ROOT), val);
        }

        // The keys are lowercased because newRowDate was lowercased by toLowerKey.
        newRowDate.remove("operateType".toLowerCase(Locale.ROOT));
        newRowDate.remove("tableName".toLowerCase(Locale.ROOT));
        // Where columns are left out of SET. Since newRowDate is lowercased, the lowercase removal
        // is the one that takes effect.
        whereName.keySet().forEach(key -> {
            newRowDate.remove(key.toString().toLowerCase(Locale.ROOT));
            newRowDate.remove(key.toString().toUpperCase(Locale.ROOT));
        });
        StringBuilder sb = new StringBuilder();
        int mapSize = newRowDate.size();
        Map<String, Object> filedTargetMap = newRowDate;
        // When a values mapping is given, only its targets that are present in the row are SET.
        // Each key serves as both the column name and the parameter name.
        if (CollectionUtils.isNotEmpty(newValues)) {
            filedTargetMap = getUpdateFiledMap(newRowDate, newValues);
            mapSize = filedTargetMap.size();
        }

        // When nothing is left to SET, the method logs and returns null.
        if (CollectionUtils.isEmpty(filedTargetMap)) {
            System.out.println("targetTableName : " + targetTableName + "No field need to update : newRowDate fields is" + newRowDate.keySet());
            return null;
        }

        List<String> targetFieldList = new ArrayList(mapSize);
        List<String> namedTargetFieldList = new ArrayList(mapSize);
        List<Object> sourceFieldList = new ArrayList(mapSize);
        Iterator it = filedTargetMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String targetField = Conv.asString(entry.getKey());
            sourceFieldList.add(entry.getValue());
            targetFieldList.add(targetField);
            namedTargetFieldList.add(":" + targetField);
        }

        //拼接sql
        sb.append("UPDATE ").append(targetTableName).append(" SET ");
        //set   (column1 = :column1, column2 = :column2,...)
        for (int i = 0; i < targetFieldList.size(); i++) {
            sb.append(targetFieldList.get(i)).append(" = ").append(namedTargetFieldList.get(i)).append(",");
        }
        // where column1 = :value1 and  column2 = :value2 and ...
        String str = sb.substring(0, sb.length() - 1);
        str = str + "  where ";
        //需要加上 多个key 的条件
        for (Object key : whereName.keySet()) {
            // Each where key is the column, and its lowercased value is the parameter name. The
            // substring below cuts "and " from the last entry.
            str += key + "= :" + whereName.get(key).toString().toLowerCase(Locale.ROOT) + "  and ";
        }
        String andVersion = " and version < :version";
        // The whole statement is lowercased, including the table and parameter names, which
        // matches the lowercased paramValues keys. For example, table T, row {PK: 1, NAME: a,
        // VERSION: 3} and where {PK: pk} give "update t set name = :name,version = :version  where
        // pk= :pk   and version < :version", in hash order. This updates the stored row only when
        // its version is lower than the incoming one.
        str = str.substring(0, str.length() - 4).toLowerCase(Locale.ROOT) + andVersion;
        // The update covers one row, so one parameter map is returned.
        Map<String, Object>[] arrayData = new LinkedHashMap[1];
        arrayData[0] = paramValues;
        return TupleTwo.creat(str, arrayData);
    }

    /**
     * Returns null for an empty map instead of throwing. Otherwise it tries the lowercase key,
     * then the uppercase one, so a mixed-case key such as "Pk" is not found and a RuntimeException
     * is thrown.
     */
    private static String getV(Map<String, Object> obj, String key) {
        if (CollectionUtils.isEmpty(obj)) {
            return null;
        }
        Object val = obj.get(key.toLowerCase(Locale.ROOT));
        if (val == null) {
            val = obj.get(key.toUpperCase(Locale.ROOT));
        }
        if (val == null) {
            throw new RuntimeException("关键值不可为空  key is " + key);
        }
        return val.toString();
    }

    /**
     * 动态组装的 物理删除 语句 带params参数信息
     *
     * @param values
     * @param targetTableName
     * @return
     */
    public static TupleTwo<String, Map<String, Object>[]> makeDeleteSql(JsonArrayWrapper values, String targetTableName) {
        //解析
        List<String> pkList = new ArrayList();
        // Each row must carry pk or PK, or getV throws. An empty row adds a null pk.
        values.forEach(obj -> {
            Map<String, Object> jsonObj = (Map)obj;
            String pk = getV(jsonObj, "pk");
            pkList.add(pk);
        });
        List<String> namedPkList = new ArrayList(pkList.size());
        Map<String, Object> paramValues = new LinkedHashMap();
        // Numbered parameters give each value its own name. For example, pks "a" and "b" give
        // "(:pk0,:pk1)" with {pk0: a, pk1: b}.
        for (int i = 0; i < pkList.size(); i++) {
            String paramName = "pk" + i;
            namedPkList.add(":" + paramName);
            paramValues.put(paramName, pkList.get(i));
        }
        //拼接sql
        StringBuilder sb = new StringBuilder();
        // A single statement deletes all rows, so only one parameter map is returned.
        sb.append("Delete from  ").append(targetTableName).append(" where  pk in (").append(Joiner.on(",").join(namedPkList)).append(") ");

        String str = sb.toString();
        System.out.println("执行硬删除sql is " + str + " pk is " + pkList);
        Map<String, Object>[] arrayData = new LinkedHashMap[1];
        arrayData[0] = paramValues;
        return TupleTwo.creat(str, arrayData);
    }

    /**
     * 动态组装的 软删除 语句 带params参数信息
     *
     * @param values
     * @param selfDefineSql
     * @param targetSourceMap
     * @param maping
     * @param loadType
     * @return
     */
    public static TupleTwo<String, Map<String, Object>[]> makeSoftDelete(JsonArrayWrapper values, String selfDefineSql, Map targetSourceMap, Map maping, String loadType) {
        // With no custom SQL, the method returns a null statement and no parameter maps, so
        // nothing runs.
        if (StringUtils.isEmpty(selfDefineSql)) {
            System.out.println("上游系统执行删除操作时,下游系统必须有所响应,缺少自定义sql,选择不执行");
            return TupleTwo.creat(null, new LinkedHashMap[0]);
        }
        // For cronStrategy, compared case-insensitively, the custom SQL is returned without
        // per-row parameters.
        if (LoadType.cronStrategy.name().equalsIgnoreCase(loadType)) {
            return TupleTwo.creat(selfDefineSql, new LinkedHashMap[0]);
        }
        // A non-empty maping replaces targetSourceMap. When maping is empty, targetSourceMap must
        // be non-null, or size() throws.
        if (CollectionUtils.isNotEmpty(maping)) {
            targetSourceMap = maping;
        }

        List<String> targetFieldList = new ArrayList(targetSourceMap.size());
        List<Object> sourceFieldList = new ArrayList(targetSourceMap.size());
        Iterator it = targetSourceMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String targetField = Conv.asString(entry.getKey());
            sourceFieldList.add(entry.getValue());
            targetFieldList.add(targetField);
        }
        // The custom SQL is not rewritten. Each row's map supplies values keyed by target field
        // for the caller to bind against it.
        String executeSql = selfDefineSql;
        Map<String, Object>[] arrayData = new LinkedHashMap[values.size()];
        int index = 0;
        for (Object value : values) {
            Map<String, ?> sourceRow = (Map) value;
            Map<String, Object> targetRow = new LinkedHashMap(targetFieldList.size());
            for (int idx = 0; idx < targetFieldList.size(); idx++) {
                String targetField = targetFieldList.get(idx);
                Object sourceField = sourceFieldList.get(idx);
                if (sourceField instanceof Closure) {
                    Closure closure = (Closure) sourceField;
                    Object valueRaw = closure.call(sourceRow);
                    if (valueRaw != null) {
                        targetRow.put(targetField, Conv.asString(valueRaw));
                    } else {
                        targetRow.put(targetField, null);
                    }
                } else if (sourceField instanceof String) {
                    String propName = (String) sourceField;
                    // The uppercase name is tried first, then the lowercase one. For example, "pk"
                    // finds "PK" before "pk", and a row key such as "Pk" matches neither.
                    String upPropName = propName.toUpperCase(Locale.ROOT);
                    String lowpropName = propName.toLowerCase(Locale.ROOT);
                    if (sourceRow.containsKey(upPropName) && sourceRow.get(upPropName) != null) {
                        targetRow.put(targetField, Conv.asString(sourceRow.get(upPropName)));
                    } else if (sourceRow.containsKey(lowpropName) && sourceRow.get(lowpropName) != null) {
                        targetRow.put(targetField, Conv.asString(sourceRow.get(lowpropName)));
                    } else {
                        targetRow.put(targetField, null);
                    }
                } else {
                    targetRow.put(targetField, Conv.asString(sourceField));
                }
            }
            if (arrayData[index] == null) {
                arrayData[index] = targetRow;
            } else {
                arrayData[index].putAll(targetRow);
            }
            index++;
        }
        return TupleTwo.creat(executeSql, arrayData);
    }

    /**
     * 获取sql所有的：#{ids:id} 参数名称（去重）
     *
     * @param sql
     * @return
     */
    public static List<String> getIdsParams(String sql) {
        List<String> list = new ArrayList<>();
        // The non-greedy ".*?" stops each match at the first closing brace.
        Pattern pattern = Pattern.compile("#\\{ids:.*?}");
        Matcher matcher = pattern.matcher(sql);
        while (matcher.find()) {
            String param = matcher.group();
            // "#{ids:}" is exactly 7 characters and has no name, so it is skipped.
            if (StringUtils.isBlank(param) || param.length() <= 7) {
                continue;
            }
            //去左侧6位、右侧1位，再去掉空格
            param = param.substring(6, param.length() - 1);
            param = StringUtils.trim(param);
            // Duplicates are dropped, and names keep the order of their first occurrence.
            if (!list.contains(param)) {
                list.add(param);
            }
        }
        return list;
    }

    /**
     * @param targetTableName
     * @param targetFieldList
     * @param namedTargetFieldList
     * @return
     */
    @SuppressWarnings("unchecked")
    private static StringBuilder getReplaceIntoSql(String targetTableName, List<String> targetFieldList,
                                                   List<String> namedTargetFieldList) {
        StringBuilder sb = new StringBuilder();
        // The two lists must be the same length and aligned, giving "replace into t (a,b) VALUES
        // (:a,:b)".
        sb.append("replace into ").append(targetTableName).append(" (")
                .append(Joiner.on(",").join(targetFieldList)).append(") VALUES (")
                .append(Joiner.on(",").join(namedTargetFieldList)).append(")");

        return sb;
    }

    /**
     * @param targetTableName
     * @param targetFieldList
     * @param namedTargetFieldList
     * @return
     */
    @SuppressWarnings("unchecked")
    private static StringBuilder geInsertSql(String targetTableName, List<String> targetFieldList,
                                             List<String> namedTargetFieldList) {
        StringBuilder sb = new StringBuilder();
        // Same layout as getReplaceIntoSql, but with an insert statement.
        sb.append("insert into ").append(targetTableName).append(" (")
                .append(Joiner.on(",").join(targetFieldList)).append(") VALUES (")
                .append(Joiner.on(",").join(namedTargetFieldList)).append(")");

        return sb;
    }

    /**
     * Returns a new empty HashMap for empty input. Keys are lowercased with the default locale,
     * while values use Locale.ROOT, and null values stay null.
     */
    private static Map<String, String> toLowKeyVal(Map<String, String> map) {
        if (CollectionUtils.isEmpty(map)) {
            return new HashMap<>();
        }
        Map<String, String> resultMap = new HashMap<>();
        Set<String> sets = map.keySet();
        for (String key : sets) {
            String newKey = key.toLowerCase();
            String newVal = null;
            if (map.get(key) != null) {
                newVal = map.get(key).toLowerCase(Locale.ROOT);
            }
            // Keys that differ only in case collapse into one entry, and the one iterated last
            // wins.
            resultMap.put(newKey, newVal);
        }
        return resultMap;
    }

    /**
     * Makes a new HashMap with lowercased keys and the same values, leaving the input untouched.
     * Keys that differ only in case collide, and the last one iterated wins.
     */
    public static Map<String, Object> toLowerKey(Map<String, Object> map) {
        if (CollectionUtils.isEmpty(map)) {
            return new HashMap<>();
        }
        Map<String, Object> resultMap = new HashMap<>();
        Set<String> sets = map.keySet();
        for (String key : sets) {
            resultMap.put(key.toLowerCase(), map.get(key));
        }
        return resultMap;
    }
}
