/*
 * Builds SQL fragments that the SqlTemplate strings splice in through $sqlUtils: candidate and
 * assignee filters, a task-name exclusion, quoted IN lists and a database-specific duration
 * expression. A single lazily created instance is shared through getInstance. The class keeps no
 * other state, so its methods can be called in any order. Each filter method returns either an
 * empty string or text that starts with " and", to fit after a template's where clause.
 */
package com.garneno.wotu.bpm.utils;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.bpm.op.GetFlowTaskOP;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SqlUtils {
    /**
     * volatile makes sure a thread that sees a non-null reference also sees the fully constructed
     * object, which double-checked locking depends on.
     */
    private volatile static SqlUtils sqlUtils;

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static SqlUtils getInstance() {
        if (sqlUtils == null) {
            synchronized (SqlUtils.class){
                if(sqlUtils==null){
                    sqlUtils = new SqlUtils();
                }
            }
        }
        return sqlUtils;
    }


    /**
     * The constructor is package-private, so code outside this package must go through
     * getInstance.
     */
    SqlUtils() {

    }

    /**
     * Returns "" for a null op, or when none of auditor, role or org is set. For example,
     * auditorId "u1", auditRoleId "r1,r2" and auditOrgId "o1" give users ['u1'] and groups
     * ['r1','r2','o1'], which selects the combined clause. The table name is inserted as-is, and
     * the clause expects a TASK alias in the surrounding query.
     */
    public  String getTaskCandidateSql(GetFlowTaskOP op,String identityLinkTableName){
        if(op == null){
            return "";
        }
        String sql = "";
        List<String> userIds = Lists.newLinkedList();
        List<String> groupIds = Lists.newLinkedList();
        if(StringUtils.isNotBlank(op.getAuditorId())){
            userIds.add(op.getAuditorId());
        }
        if(StringUtils.isNotBlank(op.getAuditRoleId())){
            // String.split keeps empty pieces between commas, so "r1,,r2" adds an empty id that
            // becomes ''. Trailing empty pieces are dropped.
            groupIds.addAll(Arrays.asList(op.getAuditRoleId().split(",")));
        }
        if(StringUtils.isNotBlank(op.getAuditOrgId())){
            groupIds.add(op.getAuditOrgId());
        }
        // The three conditions exclude each other, so at most one clause is appended. Group ids
        // are also matched against ASSIGNEE_.
        if(userIds.size()>0&&groupIds.size()==0){
            String userIdsStr = Joiner.on(",").join(userIds.stream().map(this::quote).collect(Collectors.toList()));
            sql += " and (   TASK.ASSIGNEE_ in(" + userIdsStr + ")    or    TASK.ID_ IN ( SELECT TASK_ID_ FROM " + identityLinkTableName + " I WHERE I.USER_ID_ in (" + userIdsStr + ")))";
        }
        if(groupIds.size()>0&&userIds.size()==0){
            String groupIdsStr = Joiner.on(",").join(groupIds.stream().map(this::quote).collect(Collectors.toList()));
            sql += " and (   TASK.ASSIGNEE_ in(" + groupIdsStr + ")    or    TASK.ID_ IN ( SELECT TASK_ID_ FROM " + identityLinkTableName + " I WHERE I.GROUP_ID_ in (" + groupIdsStr + ")))";
        }
        if(userIds.size()>0&&groupIds.size()>0){
            String userIdsStr = Joiner.on(",").join(userIds.stream().map(this::quote).collect(Collectors.toList()));
            String groupIdsStr = Joiner.on(",").join(groupIds.stream().map(this::quote).collect(Collectors.toList()));
            sql += " and (    (TASK.ASSIGNEE_ in (" + userIdsStr + ") or TASK.ASSIGNEE_ in(" + groupIdsStr + "))   or    TASK.ID_ IN ( SELECT TASK_ID_ FROM " + identityLinkTableName + " I WHERE I.USER_ID_ in (" + userIdsStr + ") or I.GROUP_ID_ in (" + groupIdsStr + ")))";
        }
        return sql;
    }

    /**
     * Doubles any embedded single quote: O'Neil becomes 'O''Neil'.
     */
    private String quote(String c) {
        return "'" + c.replace("'", "''") + "'";
    }

    /**
     * The per-op definition filters are ORed together. For example, {branch "b1", key "k1"} and
     * {key "k2"} give " and ((DEF.BRANCH_ID ='b1' and DEF.proc_def_key ='k1') or (DEF.proc_def_key
     * ='k2'))". A null key becomes 'null' through String.valueOf.
     */
    public  String getTaskCandidateBatchSql(List<GetFlowTaskOP> ops, String identityLinkTableName){
        if(ops==null||ops.size()==0){
            return "";
        }
        String sql = "  ";
        // With 10 or more ops, sql stays "  " and no definition filter is added.
        if(ops.size()<10){// 数量达到10个及以上时不拼接流程定义条件
            List<String> defSqls =Lists.newLinkedList();
            for (GetFlowTaskOP o:ops
                    ) {
                defSqls.add("(" + (StringUtils.isNotBlank(o.getBranchId()) ? "DEF.BRANCH_ID =" + quote(o.getBranchId()) + " and " : "") + "DEF.proc_def_key =" + quote(String.valueOf(o.getProcessDefinitionKey())) + ")");
            }
            String defSql = String.join(" or ",defSqls);
            sql = " and (" + defSql + ")";
        }
        List<String> userIds = Lists.newLinkedList();
        List<String> groupIds = Lists.newLinkedList();
        // Candidate ids come only from the first op. Auditor, role and org values on later ops are
        // ignored.
        if(StringUtils.isNotBlank(ops.get(0).getAuditorId())){
            userIds.add(ops.get(0).getAuditorId());
        }
        if(StringUtils.isNotBlank(ops.get(0).getAuditRoleId())){
            groupIds.addAll(Arrays.asList(ops.get(0).getAuditRoleId().split(",")));
        }
        if(StringUtils.isNotBlank(ops.get(0).getAuditOrgId())){
            groupIds.add(ops.get(0).getAuditOrgId());
        }
        if(userIds.size()>0&&groupIds.size()==0){
            String userIdsStr = Joiner.on(",").join(userIds.stream().map(this::quote).collect(Collectors.toList()));
            sql += " and (   TASK.ASSIGNEE_ in(" + userIdsStr + ")    or    TASK.ID_ IN ( SELECT TASK_ID_ FROM " + identityLinkTableName + " I WHERE I.USER_ID_ in (" + userIdsStr + ")))";
        }
        if(groupIds.size()>0&&userIds.size()==0){
            String groupIdsStr = Joiner.on(",").join(groupIds.stream().map(this::quote).collect(Collectors.toList()));
            sql += " and (   TASK.ASSIGNEE_ in(" + groupIdsStr + ")    or    TASK.ID_ IN ( SELECT TASK_ID_ FROM " + identityLinkTableName + " I WHERE I.GROUP_ID_ in (" + groupIdsStr + ")))";
        }
        if(userIds.size()>0&&groupIds.size()>0){
            String userIdsStr = Joiner.on(",").join(userIds.stream().map(this::quote).collect(Collectors.toList()));
            String groupIdsStr = Joiner.on(",").join(groupIds.stream().map(this::quote).collect(Collectors.toList()));
            sql += " and (    (TASK.ASSIGNEE_ in (" + userIdsStr + ") or TASK.ASSIGNEE_ in(" + groupIdsStr + "))   or    TASK.ID_ IN ( SELECT TASK_ID_ FROM " + identityLinkTableName + " I WHERE I.USER_ID_ in (" + userIdsStr + ") or I.GROUP_ID_ in (" + groupIdsStr + ")))";
        }
        return sql ;
    }

    public String getTodoTaskExcludeSql(String todoTaskExclude){
        if(StringUtils.isBlank(todoTaskExclude)){
            return "";
        }
        List<String> todoTaskExcludeList = Arrays.asList(todoTaskExclude.split(","));
        String inSqlStr = this.getListStr(todoTaskExcludeList);
        String sql = " and TASK.NAME_ not in (" + inSqlStr + ")";
        return sql;
    }

    public  String getListStr(List<String> list) {
        // Wraps each element in single quotes and joins them with commas: ["1","2"] gives
        // "'1','2'", and an empty list gives "".
        return Joiner.on(",").join(list.stream().map(c -> "'" + c + "'").collect(Collectors.toList()));
    }

    /**
     * Both branches measure hours from a.START_TIME_ to a.end_time_, or to the current time while
     * the instance is still running. They refer to alias a, so they only work inside
     * procQuery_sql's inner select.
     */
    public  String getDurationSql(String dbType) {
        if ("oracle".equals(dbType)) {
            // Oracle date subtraction yields days. Multiplying by 24 and rounding gives whole
            // hours: 08:00 to 20:30 is 0.5208 days, 12.5 hours, which rounds to 13.
            return "round(to_number(to_date(to_char(NVL(a.end_time_,sysdate),'yyyy-MM-dd hh24:mi:ss'),'yyyy-MM-dd hh24:mi:ss')-to_date(to_char(a.START_TIME_,'yyyy-MM-dd hh24:mi:ss'),'yyyy-MM-dd hh24:mi:ss'))*24)";
        }
        // Any dbType other than "oracle", including null, uses MySQL TimeStampDiff. It counts
        // whole hours, so the same 12.5-hour span gives 12.
        return "TimeStampDiff(hour,a.START_TIME_,IFNULL(a.end_time_,now()))";
    }
}
