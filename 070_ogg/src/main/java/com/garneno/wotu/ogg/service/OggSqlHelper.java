/*
 * Turns a replicated row change into an insert, update or delete and runs it with named
 * parameters. execOgg picks the generator by operation code, and each generator builds SQL only
 * from columns the target table has. Insert and update go through excuteNamedSql, which binds
 * after values converted to each column's Java type, plus before-change key values under suffixed
 * names for the WHERE clause. Delete binds its key values itself. Table metadata is read through a
 * pool connection on first use and cached in a static map shared by all instances.
 */
package com.garneno.wotu.ogg.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.wotu.jdbc.ColumnVO;
import com.garneno.wotu.jdbc.ConnectionFactory;
import com.garneno.wotu.jdbc.DbTypeEnum;
import com.garneno.wotu.data.query.service.namedparam.IgnoreCaseMapSqlParameterSource;
import com.garneno.wotu.jdbc.utils.MetaUtils;
import com.garneno.wotu.jdbc.vo.TableVO;
import com.garneno.wotu.ogg.entity.OggEntry;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OggSqlHelper {
    private static final Logger log = LoggerFactory.getLogger(OggSqlHelper.class);

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;
    //线程锁
    public final Object lockObj = new Object();
    /**
     * Keyed by the bare table name as given, so the same table spelled in different case gets
     * separate entries.
     */
    public static ConcurrentMap<String, TableVO> tableInfos = Maps.newConcurrentMap();

    /**
     * Keeps the old key value apart from the new one, which is bound under the plain column name
     * for the SET list.
     */
    private static final String BEFORE_KEY_SUFFIX = "__before";

    public OggSqlHelper() {
    }

    public Integer execOgg(OggEntry oggEntry) {
        // Keeps the part after the first dot, e.g. "s.orders" gives "orders" and "a.b.c" gives
        // "b"; an unqualified name throws ArrayIndexOutOfBoundsException.
        String table = oggEntry.getTable().split("\\.")[1];
        byte opIndex = -1;
        // A null code throws NullPointerException here; an unknown code leaves opIndex at -1,
        // which the next switch turns into 0.
        switch (oggEntry.getOp_type()) {
            case "I":
                opIndex = 0;
                break;
            case "U":
                opIndex = 1;
                break;
            case "D":
                opIndex = 2;
        }

        Integer stat;
        switch (opIndex) {
            case 0:
                stat = this.generateInsert(table, oggEntry);
                break;
            case 1:
                stat = this.generateUpdate(table, oggEntry);
                break;
            case 2:
                stat = this.generateDelete(table, oggEntry);
                break;
            default:
                stat = 0;
        }

        return stat;
    }

    /**
     * Example: with after {ID=1, NAME=x, EXTRA=y} and table columns ID and NAME, this gives
     * "insert into  T (ID,NAME ) values (:ID,:NAME )".
     */
    public Integer generateInsert(String table, OggEntry oggEntry) {
        List<String> columns = this.filterColumns(table, oggEntry);
        StringBuffer sb = new StringBuffer("insert into  ");
        sb.append(table + " (");
        sb.append(Strings.join(columns, ','));
        sb.append(" ) ");
        sb.append("values (");
        sb.append(Strings.join(columns.stream().map((c) -> {
            return ":" + c;
        }).collect(Collectors.toList()), ','));
        sb.append(" )");
        return this.excuteNamedSql(table, sb.toString(), oggEntry);
    }

    public Integer generateUpdate(String table, OggEntry oggEntry) {
        List<String> columns = this.filterColumns(table, oggEntry);
        // No after column exists in the table, so there is nothing to set and the database is not
        // touched.
        if (columns.size() <= 0) {
            return 0;
        } else {
            // Must be non-null, because checkKeyColumns loops over it.
            List<String> keyFields = oggEntry.getPrimary_keys();
            this.checkKeyColumns(table, keyFields);
            List<String> ids = Lists.newLinkedList();
            // Non-key columns are always set, and a key column only when keyChanged sees a new
            // value. Example: keys [ID], before ID=5, after ID=6 gives "ID = :ID" with "where
            // ID=:ID__before", binding 6 and 5.
            List<String> fields = columns.stream().filter((c) -> {
                return !keyFields.contains(c) || this.keyChanged(oggEntry, c);
            }).collect(Collectors.toList());
            // Only unchanged keys were sent, so the update would alter nothing.
            if (fields.size() <= 0) {
                return 0;
            } else {
                StringBuffer sb = new StringBuffer("update  ");
                sb.append(table + " set ");
                sb.append(Strings.join(fields.stream().map((c) -> {
                    return c + " = :" + c;
                }).collect(Collectors.toList()), ','));
                sb.append(" where ");
                Iterator keyIterator = keyFields.iterator();

                while (keyIterator.hasNext()) {
                    String k = (String) keyIterator.next();
                    ids.add(k + "=:" + k + BEFORE_KEY_SUFFIX);
                }

                sb.append(String.join(" and ", ids));
                // The WHERE values are bound from before when it has them, else from after, so the
                // row is found by its key values before the change.
                return this.excuteNamedSql(table, sb.toString(), oggEntry);
            }
        }
    }

    public Integer generateDelete(String table, OggEntry oggEntry) {
        List<String> keyFields = oggEntry.getPrimary_keys();
        this.checkKeyColumns(table, keyFields);
        List<String> ids = Lists.newLinkedList();
        StringBuffer sb = new StringBuffer("delete  from ");
        sb.append(table + " where ");
        Iterator keyIterator = keyFields.iterator();

        while (keyIterator.hasNext()) {
            String k = (String) keyIterator.next();
            // Plain key names, unlike update, because delete binds its own values from before.
            ids.add(k + "=:" + k);
        }

        sb.append(String.join(" and ", ids));
        // Values come only from before and are bound without type conversion. A null before map
        // throws NullPointerException, and a key missing from it binds null, which matches no row
        // under "=".
        Map<String, Object> paramMap = oggEntry.getBefore();
        IgnoreCaseMapSqlParameterSource paramSource = new IgnoreCaseMapSqlParameterSource();
        Iterator paramIterator = oggEntry.getPrimary_keys().iterator();

        while (paramIterator.hasNext()) {
            String p = (String) paramIterator.next();
            paramSource.addValue(p, paramMap.get(p));
        }

        return this.jdbcTemplate.update(sb.toString(), paramSource);
    }

    public Integer excuteNamedSql(String table, String sql, OggEntry oggEntry) {
        // Must be non-null, since every entry is bound below.
        Map<String, Object> paramMap = oggEntry.getAfter();
        try {

            TableVO tableVO = this.getTableInfo(table);
            List<ColumnVO> columnVOList = tableVO.getColumns();
            // Case-insensitive, so after keys match column names whatever their case.
            Map<String, ColumnVO> map = new CaseInsensitiveMap();

            for (ColumnVO columnVO : columnVOList) {
                map.put(columnVO.getColumnName(), columnVO);
            }
            IgnoreCaseMapSqlParameterSource paramSource = new IgnoreCaseMapSqlParameterSource();
            // Every after entry is bound, even names the table or the SQL lacks; those stay unused
            // extras. Non-null values for known columns are converted and typed with the column's
            // SQL type.
            for (String p : paramMap.keySet()) {
                if (paramMap.get(p) != null) {
                    if (map.containsKey(p)) {
                        ColumnVO columnVO = map.get(p);
                        String javaType = columnVO.getJavaType();
                        Object columnValue = this.getColumnValueByJavaType(javaType, paramMap.get(p));
                        paramSource.addValue(p, columnValue, columnVO.getJavaSqlType());

                    } else {
                        paramSource.addValue(p, paramMap.get(p));
                    }

                } else {
                    paramSource.addValue(p, null);
                }
            }

            Map<String, Object> before = oggEntry.getBefore();
            // Inserts get these suffixed extras too, but their SQL never names them. A key absent
            // from both before and after stays unbound.
            if (oggEntry.getPrimary_keys() != null) {
                for (String k : oggEntry.getPrimary_keys()) {
                    if (before != null && before.get(k) != null && map.containsKey(k)) {
                        ColumnVO columnVO = map.get(k);
                        Object keyValue = this.getColumnValueByJavaType(columnVO.getJavaType(), before.get(k));
                        paramSource.addValue(k + BEFORE_KEY_SUFFIX, keyValue, columnVO.getJavaSqlType());
                    } else if (paramSource.hasValue(k)) {
                        // Reuses the converted after value and its SQL type when before gives
                        // nothing usable.
                        paramSource.addValue(k + BEFORE_KEY_SUFFIX, paramSource.getValue(k), paramSource.getSqlType(k));
                    }
                }
            }

            return this.jdbcTemplate.update(sql, paramSource);

        } catch (Exception e) {
            log.error("--->excuteNamedSql error--->" + e.getMessage());
            throw e;
        }

    }

    /**
     * Lets the SQLException from getConnection or the metadata read escape without a throws
     * clause.
     */
    @SneakyThrows
    private TableVO getTableInfo(String table) {
        //缓存表结构
        if (!tableInfos.containsKey(table)) {
            // The cache is checked outside the lock and not again inside it, so two threads
            // missing the same table may both read metadata. putIfAbsent keeps the first result.
            synchronized(this.lockObj) {
                List<TableVO> tableVOList;
                // One pool connection for the metadata, handed back when read.
                try (Connection conn = this.jdbcTemplate.getJdbcTemplate().getDataSource().getConnection()) {
                    DbTypeEnum dbType = ConnectionFactory.getDbType(conn.getMetaData().getURL());
                    tableVOList = MetaUtils.getTableFields(dbType, conn, Lists.newArrayList(table));
                }
                // A table the metadata lookup does not find is not cached, so each later call
                // queries again and gets null.
                if (tableVOList.size()>0){
                    tableInfos.putIfAbsent(table, tableVOList.get(0));
                }
            }
        }

        return tableInfos.get(table);
    }

    /**
     * Works from toString, so the value's text must fit the target, e.g. "12.50" for BigDecimal.
     * Bad numbers throw NumberFormatException, and bad dates or timestamps throw
     * IllegalArgumentException. A bad time or a failed encoding gives null instead. An unmatched
     * type returns the text. Callers pass only non-null values.
     */
    private Object getColumnValueByJavaType(String javaType, Object columnValue) {

        if (javaType.equalsIgnoreCase("java.math.BigDecimal")) {
            return new BigDecimal(columnValue.toString());
        } else if (javaType.equalsIgnoreCase("java.sql.Date")) {
            // Parsing reads a leading match and ignores trailing text, so a value with a time part
            // still gives its date. Unparsable text is rejected with an IllegalArgumentException.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
            try {
                return new Date(ft.parse(columnValue.toString()).getTime());
            } catch (Exception e) {
                throw new IllegalArgumentException("invalid date value: " + columnValue, e);
            }
        } else if (javaType.equalsIgnoreCase("java.sql.Time")) {
            // Text containing '-' is read as date and time, e.g. a full datetime string. Otherwise
            // "08:30:00" is read with the time-only pattern.
            SimpleDateFormat ft = new SimpleDateFormat(columnValue.toString().indexOf('-') >= 0 ? "yyyy-MM-dd HH:mm:ss" : "HH:mm:ss");
            try {
                return new Time(ft.parse(columnValue.toString()).getTime());
            } catch (Exception e) {
                return null;
            }
        } else if (javaType.equalsIgnoreCase("java.sql.Timestamp")) {
            // Parsing stops after the seconds, so any fractional part is dropped.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                return new Timestamp(ft.parse(columnValue.toString()).getTime());
            } catch (Exception e) {
                throw new IllegalArgumentException("invalid timestamp value: " + columnValue, e);
            }
        } else if (javaType.equalsIgnoreCase("short")) {
            return Short.valueOf(columnValue.toString());
        } else if (javaType.equalsIgnoreCase("int")) {
            return Integer.valueOf(columnValue.toString());
        } else if (javaType.equalsIgnoreCase("long")) {
            return Long.valueOf(columnValue.toString());
        } else if (javaType.equalsIgnoreCase("float")) {
            return Float.valueOf(columnValue.toString());
        } else if (javaType.equalsIgnoreCase("double")) {
            return Double.valueOf(columnValue.toString());
        } else if (javaType.equalsIgnoreCase("byte[]")) {
            try {
                // Stores the text's UTF-8 bytes; it does not decode hex or base64.
                return columnValue.toString().getBytes("UTF-8");
            } catch (Exception e) {
                return null;
            }
        } else if (javaType.equalsIgnoreCase("boolean")) {
            // Only "true", in any case, gives true; "1" or "Y" gives false.
            return Boolean.valueOf(columnValue.toString());
        } else {
            return columnValue.toString();
        }

    }

    /**
     * equals depends on type, so Integer 5 before and Long 5 after count as changed. A missing
     * before value counts as unchanged. The after map must be non-null.
     */
    private boolean keyChanged(OggEntry oggEntry, String k) {
        Map<String, Object> before = oggEntry.getBefore();
        return before != null && before.get(k) != null && !before.get(k).equals(oggEntry.getAfter().get(k));
    }

    /**
     * Names are matched case-insensitively. An empty key list passes, and the generated statement
     * then ends in a bare "where".
     */
    private void checkKeyColumns(String table, List<String> keyFields) {
        TableVO tableVO = this.getTableInfo(table);
        if (tableVO == null) {
            throw new IllegalArgumentException("unknown table: " + table);
        }
        Map<String, ColumnVO> map = new CaseInsensitiveMap();
        for (ColumnVO columnVO : tableVO.getColumns()) {
            map.put(columnVO.getColumnName(), columnVO);
        }
        for (String k : keyFields) {
            if (!map.containsKey(k)) {
                throw new IllegalArgumentException("unknown key column: " + k);
            }
        }
    }

    /**
     * Keeps after names the table has, in the after map's iteration order and spelling; that order
     * sets the column order in the generated SQL.
     */
    private List<String> filterColumns(String table, OggEntry oggEntry) {
        List<String> ret = Lists.newLinkedList();
        TableVO tableVO = this.getTableInfo(table);
        // A table the metadata does not know gives null here, and this line then throws
        // NullPointerException.
        List<ColumnVO> columnVOList = tableVO.getColumns();
        Map<String, ColumnVO> map = new CaseInsensitiveMap();

        for (ColumnVO columnVO : columnVOList) {
            map.put(columnVO.getColumnName(), columnVO);
        }

        Set<String> oggColumns = oggEntry.getAfter().keySet();
        Iterator columnIterator = oggColumns.iterator();

        while (columnIterator.hasNext()) {
            String p = (String) columnIterator.next();
            if (map.containsKey(p)) {
                ret.add(p);
            }
        }

        return ret;
    }
}
