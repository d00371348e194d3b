/*
 * Abstract base for one test step that builds an Allure StepResult for a config and a step JSON
 * object. execute stores the data sources, then preExecute creates a PASSED StepResult and checks
 * required yml fields. The subclass's doExecute runs only when no error was found, and
 * afterExecute stamps the stop time and clears the next link on failure, which ends the chain.
 * Subclasses use vaildResult, which compares validate rules against their getVaildBodyValue
 * answers, and replaceRealValue, which fills ${...} placeholders from the step and config
 * variables.
 */
package com.garneno.wotu.test;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.wotu.Conv;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.test.datasource.JdbcDataSource;
import com.garneno.wotu.test.executor.HttpExecutor;
import com.garneno.wotu.test.executor.JdbcExecutor;

import io.qameta.allure.model.Parameter;
import io.qameta.allure.model.Status;
import io.qameta.allure.model.StepResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public abstract class Executor {

	/**
	 * Validate types are tried in this order for every validate entry, and checking stops at the
	 * first failure.
	 */
	private static final String[] VAILD_TYPE_LIST=new String[]{"eq","startswith","len_eq"};
	
	
	/**
	 * 步骤的执行结果的输出对象。
	 * */
	protected StepResult stepResult=null;
	/**
	 * config配置的json对象
	 * */
	protected JsonWapper configJW;
	/**
	 * 步骤的json对象
	 * */
	protected JsonWapper setpJW;
	
	/**
	 * Assigned by execute before validation runs, and null when the config has no usable jdbc
	 * entries.
	 */
	protected Map<String,JdbcDataSource> dataSourceMap;
	/**
	 * 提取结果，是个list，每个数据其实map<String,String>，key-从json中获取到值的变量名称，value-实际的值
	 * */
	protected List<Map<String,String>> extract=new ArrayList<Map<String,String>>();
	
	/**
	 * 验证结果的错误信息
	 * */
	protected Map<String,String> vaildErrInfo=Maps.newLinkedHashMap();
	
	/**
	 * 错误信息
	 * */
	protected Map<String,String> errInfo=Maps.newLinkedHashMap();
	
	/**
	 * 变量数据。key-表示变量的命名空间，如_stepVariablesData或_configVariablesData等等
	 * */
	protected Map<String,JsonWapper> variablesJsonWapperMap=Maps.newLinkedHashMap();
	
	/**
	 * Also serves as the continue flag for ExecutorChain, whose loop stops once this is null,
	 * after the last step or a failed one.
	 */
	private Executor nextExecutor;

	
	public Executor(JsonWapper configJW,JsonWapper setpJW) {
		this.configJW = configJW;
		this.setpJW = setpJW;
		// Step data is put in first, so in this LinkedHashMap a variable found in the step wins
		// over one of the same name in the config.
		this.variablesJsonWapperMap.put(Consts.STEP_VARIABLES_KEY, this.setpJW);
		this.variablesJsonWapperMap.put(Consts.CONFIG_VARIABLES_KEY, this.configJW);
	}
	
	public abstract void doExecute()throws Exception;
	
	/**
	 * 执行的前提条件：1、已经执行完接口了
	 * */
	public abstract String getVaildBodyValue(String vaildType,String vaildKey,String vaildValue);
	
	/**
	 * 通过yml配置文件，解析出配置项以及步骤的信息
	 * */
	public void preExecute() {
		String setpName=Conv.asString(this.setpJW.get("name"));
		
		// Exact class comparison, so a subclass of either executor gets no prefix.
		if(getClass()==HttpExecutor.class) {
			setpName="[http]"+setpName;
		}else if(getClass()==JdbcExecutor.class){
			setpName="[jdbc]"+setpName;
		}
		
		// A fresh result starts as PASSED, and vaildYml may switch it to FAILED before any request
		// is made.
		this.stepResult=new StepResult();
		this.stepResult.setName(setpName);
		this.stepResult.setStatus(Status.PASSED);
		this.stepResult.setStart(System.currentTimeMillis());
		
		vaildYml();
	}

	
	public void execute(Map<String,JdbcDataSource> dataSourceMap) {
		// Must be set before preExecute, because vailYmlConfig reads it to reject a JdbcExecutor
		// with no data sources.
		this.dataSourceMap=dataSourceMap;
		
		preExecute();
		try{
	        // On a validation error the status is already FAILED, so doExecute is skipped and
	        // afterExecute still clears the next link.
	        if(errInfo.size()==0){
	            doExecute();
	        }
		}catch(Exception e){
			e.printStackTrace();
			// The finally block runs afterExecute even after this return, so the stop time is
			// always recorded.
			setNextExecutor(null);
			this.stepResult.setStatus(Status.FAILED);
			return;
		}finally{
			afterExecute();
		}
	}
	
	public void afterExecute() {
		if(this.stepResult.getStatus()==Status.FAILED) {
			setNextExecutor(null);
		}
		
		this.stepResult.setStop(System.currentTimeMillis());
	}

	public Executor getNextExecutor() {
		return nextExecutor;
	}

	public void setNextExecutor(Executor nextExecutor) {
		this.nextExecutor = nextExecutor;
	}
	
	/**
	 * 校验yml配置文件
	 */
	private void vaildYml() {
		vailYmlConfig();
		// Step fields are checked only when the config passed, and each check chain stores at most
		// one message, so "error" holds a single text.
		if(errInfo.size()==0){
			vailYmlSetp();
		}
		if(this.errInfo.size()>0) {
			Parameter p = new Parameter();
			p.setName("error");
			p.setValue(this.errInfo.get("error"));
			this.stepResult.getParameters().add(p);
			this.stepResult.setStatus(Status.FAILED);
		}
	}

	/**
	 * 校验yml中配置信息
	 */
	private void vailYmlConfig() {
		if(StringUtils.isBlank(Conv.asString(this.configJW.get("name")))){
			errInfo.put("error","config.name不能为空");
		}else if(StringUtils.isBlank(Conv.asString(this.configJW.get("base_url")))&& getClass()==HttpExecutor.class){
			errInfo.put("error","config.base_url不能为空");
		}else if((this.dataSourceMap==null || this.dataSourceMap.isEmpty())&&getClass()==JdbcExecutor.class){
			errInfo.put("error","config.jdbc不能为空");
		}
	}
	
	/**
	 * 校验yml中步骤信息
	 */
	private void vailYmlSetp() {
		if(StringUtils.isBlank(Conv.asString(this.setpJW.get("name")))){
			errInfo.put("error","teststeps.name不能为空");
		}else if(getClass()==HttpExecutor.class && StringUtils.isBlank(Conv.asString(this.setpJW.get("request","url")))){
			errInfo.put("error","teststeps.request.url不能为空");
		}else if(getClass()==HttpExecutor.class && StringUtils.isBlank(Conv.asString(this.setpJW.get("request","method")))){
			errInfo.put("error","teststeps.request.method不能为空");
		}else if(getClass()==JdbcExecutor.class && StringUtils.isBlank(Conv.asString(this.setpJW.get("jdbc","dataSource")))){
			errInfo.put("error","teststeps.jdbc.dataSource不能为空");
		}else if(getClass()==JdbcExecutor.class && StringUtils.isBlank(Conv.asString(this.setpJW.get("jdbc","sql")))){
			errInfo.put("error","teststeps.jdbc.sql不能为空");
		}
	}
	

	
	/**
	 * 校验数据
	 */
	protected void vaildResult(){
		// Each validate entry is a map from a type to a two-element list of key and expected
		// value, for example eq: [status_code, 200].
		List<JsonWapper> vaildList=this.setpJW.asJsonWapperList("validate");
		
		for(JsonWapper vaild:vaildList) {
			for(String type:VAILD_TYPE_LIST) {
				// A type that an entry lacks yields a list whose size is not 2, and _vaildResult
				// then ignores it.
				List list=vaild.asList(type);

				_vaildResult(list,type);
				
				if(stepResult.getStatus()==Status.FAILED) {
					return;
				}
			}
		}
	}
	
	private void _vaildResult(List list,String type){
		if(list.size()==2) {
			StringBuilder vaildInfo=new StringBuilder();
			// Double quotes are stripped from the key, so "\"status_code\"" and status_code look
			// up the same value.
			String vaildKey=Conv.asString(list.get(0)).replaceAll("\"", "");
			String vaildValue=Conv.asString(list.get(1));
			
			String bodyValue=getVaildBodyValue(type,vaildKey,vaildValue);
			
			// eq and len_eq are both plain string equality against the subclass's value, and
			// startswith checks the prefix.
			if("eq".equals(type) && !vaildValue.equals(bodyValue)) {
				stepResult.setStatus(Status.FAILED);
			}else if("len_eq".equals(type) && !vaildValue.equals(bodyValue)) {
				stepResult.setStatus(Status.FAILED);
			} else if("startswith".equals(type) && !bodyValue.startsWith(vaildValue)) {
				stepResult.setStatus(Status.FAILED);
			}
			
			if(stepResult.getStatus()==Status.FAILED) {
				// The rule is recorded as key.type, for example status_code.eq, with the expected
				// and actual values.
				vaildErrInfo.put("vaildRule", vaildKey+"."+type);
				vaildErrInfo.put("vaildResult", "效验失败，预期值为"+vaildValue+"，实际值为"+bodyValue);
			}
		}
	}

	/**
	 * 把内容中的${...}替换为变量的真实值
	 * @param sqlValueList 不为null时，变量替换为?，真实值按顺序放入该列表
	 * @return 替换后的内容
	 */
	protected String replaceRealValue(String value, List<Object> sqlValueList) {
		List<String> realValue = Lists.newArrayList();
		List<String> nameList = getRealName(value);
		
		// Names are resolved in the order they occur, and a name found in no namespace is left as
		// the literal ${name}.
		for(String name:nameList) {
			boolean replaceSuccess=false;
			
			for(String key:this.variablesJsonWapperMap.keySet()) {
				JsonWapper jw=this.variablesJsonWapperMap.get(key);
				// For example "user.id" under the step namespace becomes the path
				// [_stepVariablesData, user, id].
				String[] realValuePath=getRealValuePath(name,key);
				
				if(jw.contains(realValuePath)) {
					replaceSuccess=true;
					String sqlvalue="";
					
					if(jw.isArray(realValuePath) || jw.isObject(realValuePath)) {
						sqlvalue=YvanUtil.toJson(jw.get(realValuePath));
						// A quoted placeholder such as "${body}" loses its quotes too, so an
						// object or array goes in as raw JSON and not as a string.
						if(value.contains("\"${"+name+"}\"")){
							// Pattern.quote and Matcher.quoteReplacement keep dots in names and $
							// or \ in values from being read as regex syntax.
							value = value.replaceAll("\"\\$\\{" + Pattern.quote(name) + "\\}\"",sqlValueList==null?Matcher.quoteReplacement(sqlvalue):"?");
						}else{
							value = value.replaceAll("\\$\\{" + Pattern.quote(name) + "\\}", sqlValueList==null?Matcher.quoteReplacement(sqlvalue):"?");
						}
					}else {
						sqlvalue=Conv.asString(jw.get(realValuePath));
						value = value.replaceAll("\\$\\{" + Pattern.quote(name) + "\\}", sqlValueList==null?Matcher.quoteReplacement(sqlvalue):"?");
					}
					
					
					// In SQL mode each occurrence adds one value: "id=${id} or pid=${id}" with id
					// 5 becomes "id=? or pid=?" with [5, 5], because the second pass of "id" finds
					// nothing left to replace but still adds 5.
					if(sqlValueList!=null) {
						sqlValueList.add(sqlvalue);
					}
				}
				
				if(replaceSuccess)break;
			}
		}
		
		return value;
	}
	
	/**
	 * 提取被${}包裹的内容
	 * @param content
	 * @return
	 */
	protected List<String> getRealName(String content) {
		/* 获取(${...})内容，不包含${} */
		String regex = "\\$\\{(.*?)\\}";
		// The reluctant group stops at the first closing brace, so "${a}-${b}" gives [a, b].
		List<String> values = extract(content, regex);
		return values;
	}

	private List<String> extract(String content, String regexStr) {
		List<String> list = new ArrayList<>();
		Pattern pattern = Pattern.compile(regexStr);
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			list.add(matcher.group(1));
		}
		return list;
	}
	
	/**
	 * 获取数据的路径
	 * @param name,  命名空间.需要取出数据的key,如dic1.key1，即用 .分隔
	 * @return
	 */
	private String[] getRealValuePath(String name,String namespace){
        // The dotted name is split into path parts, and the namespace key is put in front of them.
        String[] path = name.split("\\.");
        
        String[] root=new String[]{namespace};
        String[] pathArr=getPathArray(root, path);
        
        return pathArr;
    }
	
	protected String[] getPathArray(String[] root, String[] path) {
        String[] dist = new String[root.length+path.length];
        System.arraycopy(root, 0, dist, 0, root.length);
        System.arraycopy(path, 0, dist, root.length, path.length);
        
        return dist;
    }
	
	/**
	 * 从路径中获取数组指定获取的是第几个元素，如params_list[1].name，这个表达式，就要取params_list下标为1的数据，否则取第一个
	 * @param content,表达式内容
	 * @return 数组的下标
	 */
	protected int getResultIndex(String content) {
        // "params_list[1].name" gives 1, and text without brackets gives 0; only the first bracket
        // pair counts, with 0 passed to Conv.asInteger as the fallback.
        List<String> list = extract(content, "\\[([^\\]]*)\\]");
        if(list.size()>0){
            return Conv.asInteger(list.get(0),0);
        }

        return 0;
    }
}
