/*
 * Holds the key names under which step and config variables are stored in the JSON objects that
 * placeholder substitution searches.
 */
package com.garneno.wotu.test;

public interface Consts {

	/**
	 * 步骤中的变量数据的key名称
	 * */
	public static final String STEP_VARIABLES_KEY="_stepVariablesData";
	
	/**
	 * 配置中的变量数据的key名称
	 * */
	public static final String CONFIG_VARIABLES_KEY="_configVariablesData";
	
}
