/*
 * Runs one SQL query step against a pool picked by id from dataSourceMap, and keeps the rows in
 * result. doExecute queries first, then validates, extracts values into the config's
 * _configVariablesData and adds report parameters. Every later stage reads result, which stays
 * null when the query is skipped.
 */
package com.garneno.wotu.test.executor;

import com.google.common.collect.Lists;
import com.garneno.wotu.Conv;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.test.Executor;
import com.garneno.wotu.test.datasource.JdbcDataSource;

import io.qameta.allure.model.Parameter;

import java.util.List;
import java.util.Map;

public class JdbcExecutor extends Executor{
	
	//步骤名称
	private String stepName;
	//数据源id
	private String dataSourceId;
	//sql
	private String sql;
	//参数
	private List<Object> params=Lists.newArrayList();
	//sql结果集
	private List<Map<String, Object>> result=null;

	public JdbcExecutor(JsonWapper configJW,JsonWapper setpJW) {
		super(configJW,setpJW);
		this.stepName=Conv.asString(setpJW.get("name"));
		this.dataSourceId=Conv.asString(setpJW.get("jdbc","dataSource"));
		this.sql=Conv.asString(setpJW.get("jdbc","sql"));
	}
	
	@Override
	public void doExecute() throws Exception {
		System.out.println("步骤==="+this.stepName);
		System.out.println(dataSourceId);
		System.out.println(sql);
		execute();
		vaildResult();
		setConfigVariables();
		setStepParam();
	}
	
	
	/**
	 * 数据库查询
	 */
	private void execute() throws Exception {		
		// params is handed to the replacement, and its contents become the query's bind arguments
		// below.
		sql=replaceRealValue(sql,params);
		List<String> nameList=getRealName(sql);
		
		
		// Leftover names mean the query is skipped: result stays null, so extraction yields null
		// and validation sees "" or null values.
		if(nameList.size()>0) {//如果sql中依然含有未替换的函数值，本次作为失败处理		
			return;
		}
		//输出日志
		System.out.println(sql);
		System.out.println(params);
		
		// A missing map or unknown dataSourceId also leaves result null without an error.
		if(dataSourceMap!=null) {
			JdbcDataSource dataSource=dataSourceMap.get(dataSourceId);
			if(dataSource!=null) {
				result=dataSource.queryForList(sql, params.toArray());
			}
		}
		System.out.println(result);
	}
	
	/**
	 * 获得要验证表达式值(数据库)
	 */
	@Override
	public String getVaildBodyValue(String type,String vaildKey,String vaildValue) {
		Object value=getBodyValue(vaildKey);
		String bodyValue=Conv.asString(value);
		
		//如果是长度比较的话，这里把比较的值转换成长度来进行比较
		if("len_eq".equals(type) && result!=null) {
			bodyValue=String.valueOf(result.size());
		}
		return bodyValue;
	}
	
	
	/**
	 * 配置全局+环境公共变量赋值（数据库）
	 */
	private void setConfigVariables() {		
		Map<String, Object> ex =this.setpJW.asDic("extract").getInnerMap();
		for (String key : ex.keySet()) {
			String value=Conv.asString(ex.get(key));
			//替换双引号值
			value=value.replaceAll("\"", "");
			// Extract rule values use the same path syntax as getBodyValue, and a null is still
			// written when nothing is found.
			Object hvalue=getBodyValue(value);
			configJW.set("_configVariablesData",key,hvalue);
			
		}
		
	}
	
	/**
	 * setp运行步骤返回结果详细参数设置(数据库)
	 */
	private void setStepParam() {
		Parameter p= new Parameter();
		p.setName("sql");
		p.setValue(sql);		
		this.stepResult.getParameters().add(p);
		
		p= new Parameter();
		p.setName("param");
		p.setValue(YvanUtil.toJson(params));		
		this.stepResult.getParameters().add(p);
		
		p= new Parameter();
		p.setName("result");
		p.setValue(YvanUtil.toJson(result));		
		this.stepResult.getParameters().add(p);
		
		
		//设置验证不通过的值
		if(vaildErrInfo.size()>0) {
			p= new Parameter();
			p.setName(vaildErrInfo.get("vaildRule"));
			p.setValue(vaildErrInfo.get("vaildResult"));
			this.stepResult.getParameters().add(p);
		}
		
	}
	
	/**
	 * 获得数据库结果集中指定位置的数据
	 * @param str
	 * @return
	 */
	private Object getBodyValue(String str) {
		// No rows means every lookup, whatever its path, returns null.
		if(result==null||result.size()==0) {
			return null;
		}
		Object value = null; 
		// The value is placed under a temporary root key so that one JsonWapper path lookup serves
		// all three cases.
		String[] root = { "_tempData" };
		JsonWapper jw=new JsonWapper();
		String[] pathArr=null;
		//str为：result[].field结构时的
		if(str.startsWith("result[")&&str.indexOf("].")!=-1) {
			String[] path=str.split("\\.");
			pathArr=getPathArray(root, new String[] {path[1]});
			jw.set(root[0], result.get(getResultIndex(str)));
		}else if(str.startsWith("result[")&&str.endsWith("]")) {//str为：result[]结构时的取值
			pathArr =root;
			jw.set(root[0], result.get(getResultIndex(str)));
		}else {//默认情况
			// Any other string returns the full list of rows.
			pathArr =root;
			jw.set(root[0], result);
		}
		value=jw.get(pathArr);
		return value;
	}

}
