/*
 * Runs one HTTP test step: the URL comes from base_url in the config wrapper plus the step's
 * request URL. doExecute fixes the order of stages, which pass state through fields. Placeholders
 * in the URL, headers and parameters are resolved. HttpUtils sends the request, and the response
 * is validated. Extract rules write response parts into the config's _configVariablesData, and
 * then request and response details are attached to stepResult as report parameters. contentType
 * is set only for POST in parseParam and read later by executeHttp and setStepParam.
 */
package com.garneno.wotu.test.executor;

import com.google.common.collect.Maps;
import com.garneno.wotu.Conv;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.test.Executor;
import com.garneno.wotu.test.utils.HttpResponse;
import com.garneno.wotu.test.utils.HttpUtils;

import io.qameta.allure.model.Parameter;

import java.util.Map;

public class HttpExecutor extends Executor {
	
	//步骤名称
	private String stepName;
	//完整url地址
	private String url;
	//请求方法
	private String method;
	//contenttype
	private String contentType;
	
	//参数
	private Map<String,Object> paramMap=Maps.newHashMap();
	//请求头
	private Map<String,Object> headers;
	
	//返回结果
	private HttpResponse response;
	
	public HttpExecutor(JsonWapper configJW,JsonWapper setpJW) {
		super(configJW,setpJW);
		String baseUrl=Conv.asString(configJW.get("base_url"));
		this.stepName=Conv.asString(setpJW.get("name"));
		this.url=baseUrl+Conv.asString(setpJW.get("request","url"));
		this.method=Conv.asString(setpJW.get("request","method"));
	}
	
	@Override
	public void doExecute() throws Exception {
		// setStepVariables runs before any replaceRealValue call, and setConfigVariables and
		// setStepParam run only after the response exists.
		System.out.println("步骤==="+this.stepName);
		//设置本步骤内的公共变量
		setStepVariables();
		//解析请求地址
		parseUrl();
		//解析请求头
		parseHeader();
		//解析参数
		parseParam();
		//http请求
		executeHttp();
		//进行验证
		vaildResult();
		//配置全局+环境公共变量赋值
		setConfigVariables(this.response);
		//setp运行步骤返回结果详细参数设置
		setStepParam(this.response);
	}
	

	private void parseUrl() {
		this.url=replaceRealValue(this.url,null);
	}

	

	/**
	 * 解析请求头
	 */
	private void parseHeader() {
		// A linked map keeps the headers in the order the step lists them; each value is turned
		// into a string and has its placeholders replaced.
		this.headers=Maps.newLinkedHashMap();
		Map<String, Object> temp=this.setpJW.asDic("request","headers").getInnerMap();
		for (String key : temp.keySet()) {
			String value=Conv.asString(temp.get(key));
			value=replaceRealValue(value,null);
			this.headers.put(key, value);
		}
		
	}
	
	/**
	 * 解析请求参数
	 */
	private void parseParam() {
		// The method name is matched case-insensitively; any method other than GET or POST leaves
		// paramMap empty and contentType null.
		if(this.method.equalsIgnoreCase("get")) {
			this.paramMap=this.setpJW.asDic("request","params").getInnerMap();
		}else if(this.method.equalsIgnoreCase("post")) {
			this.contentType=Conv.asString(this.setpJW.get("request","headers","Content-Type"));
			if(this.contentType.contains("application/json")) {
				// For a JSON body, the whole request.data is serialized into one "jsonData" entry,
				// and the loop below then replaces placeholders inside that string.
				this.paramMap.put("jsonData", YvanUtil.toJson(this.setpJW.get("request","data")));
			}else {
				this.paramMap=this.setpJW.asDic("request","data").getInnerMap();
			}
		}
		// Only values of existing keys are overwritten, so every parameter ends up as a
		// placeholder-resolved string.
		for (String key : this.paramMap.keySet()) {
			String value=Conv.asString(this.paramMap.get(key));
			value=replaceRealValue(value,null);
			this.paramMap.put(key, value);
		}
	}
	
	/**
	 * 本步骤内的公共变量设置
	 */
	private void setStepVariables() {
		if(this.setpJW.get("variables")!=null) {
			// Copies the step's variables block to _stepVariablesData; a step without variables
			// leaves it untouched.
			this.setpJW.set("_stepVariablesData",this.setpJW.get("variables"));
		}
	}
	
	
	
	/**
	 * http请求
	 */
	private void executeHttp() {
		// For methods other than GET and POST, response stays null, and later stages check for
		// that.
		if(this.method.equalsIgnoreCase("get")) {
			this.response = HttpUtils.get(this.url, this.headers, this.paramMap);
		}else if(this.method.equalsIgnoreCase("post")) {
			if(this.contentType.contains("application/json")) {
				String postData=Conv.asString(this.paramMap.get("jsonData"));
				this.response = HttpUtils.postRaw(this.url, this.headers, postData);
			}else {
				this.response = HttpUtils.post(this.url, this.headers, this.paramMap);
			}
		}
	}

	/**
	 * 获得要验证正则表达式的表达式正则匹配值(http)
	 */
	@Override
	public String getVaildBodyValue(String type,String vaildKey,String vaildValue) {
		// Unknown key forms yield "". A "body.data.id" key reads the path ["data","id"] from the
		// JSON body. With len_eq, the value is replaced by its length, so "abc" becomes "3" and
		// status 200 also becomes "3".
		String bodyValue="";
		
		if(vaildKey.equals("status_code")) {//状态码
			bodyValue=String.valueOf(response!=null?response.getStatusCode():"");
		}else if(vaildKey.equals("body")) {//整个body
			bodyValue=String.valueOf(response!=null?response.getBody():"");
		}else if(vaildKey.startsWith("body.")) {//body中的某个值
			String[] str=vaildKey.substring("body.".length(),vaildKey.length()).split("\\.");
			JsonWapper jw=new JsonWapper(response!=null?response.getBody():"");
			bodyValue=Conv.asString(jw.get(str));
		}
	
		//如果是长度比较的话，这里把比较的值转换成长度来进行比较
		if("len_eq".equals(type)) {
			bodyValue=String.valueOf(bodyValue.length());
		}
		
		return bodyValue;
	}
	
	/**
	 * setp运行步骤返回结果详细参数设置(接口)
	 */
	private void setStepParam(HttpResponse response) {
		// Parameters are appended in a fixed order: url, method, status code, content-type (POST
		// only), headers, request body, response body, then any failed rule.
		Parameter p= new Parameter();
		p.setName("url");
		p.setValue(url);
		this.stepResult.getParameters().add(p);
		
		p= new Parameter();
		p.setName("method");
		p.setValue(method);
		this.stepResult.getParameters().add(p);
		
		p= new Parameter();
		p.setName("status code");
		p.setValue(Conv.asString(response!=null?response.getStatusCode():""));
		this.stepResult.getParameters().add(p);
		
		//方法为post的时候，需要加入content-type的值
		if(method.toLowerCase().equals("post")) {
			p= new Parameter();
			p.setName("content-type");
			p.setValue(this.contentType);
			this.stepResult.getParameters().add(p);
		}
		
		p= new Parameter();
		p.setName("request header");
		p.setValue(YvanUtil.toJson(headers));
		this.stepResult.getParameters().add(p);
		
		String paramStr="";
		// The null check is needed because GET steps never set contentType.
		if(this.contentType!=null&&this.contentType.contains("application/json")) {
			paramStr=Conv.asString(this.paramMap.get("jsonData"));
		}else {
			paramStr=YvanUtil.toJson(this.paramMap);
		}
		p= new Parameter();
		p.setName("request body");
		p.setValue(paramStr);
		this.stepResult.getParameters().add(p);
		
		p= new Parameter();
		p.setName("response body");
		p.setValue(response!=null?response.getBody():"");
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
	 * 配置全局+环境公共变量赋值（接口）
	 */
	private void setConfigVariables(HttpResponse response) {
		// Without a response, no extract rule is applied.
		if(response==null) {
			return;
		}
		Map<String, Object> ex =this.setpJW.asDic("extract").getInnerMap();
		for (String key : ex.keySet()) {
			String value=Conv.asString(ex.get(key));
			//替换双引号值
			value=value.replaceAll("\"", "");
			if(value.startsWith("headers.")) {
				String hName=value.substring("headers.".length(),value.length());
				String hvalue=response.getReponseHeader(hName);
				configJW.set("_configVariablesData",key,hvalue);
			}else if(value.startsWith("body.")) {
				String hName=value.substring("body.".length(),value.length());
				// Dotted path after "body.", e.g. "body.data.token" reads ["data","token"] and
				// stores the raw object, not a string.
				String[] str=hName.split("\\.");
				JsonWapper jw=new JsonWapper(response.getBody());
				Object hvalue=jw.get(str);
				configJW.set("_configVariablesData",key,hvalue);
			}else  if(value.equals("body")) {
				JsonWapper jw=new JsonWapper(response.getBody());
				configJW.set("_configVariablesData",key,jw.getInnerMap());
			}else if(value.equals("cookies"))  {
				Map<String, String> cookies=response.getCookies();
				if(cookies!=null) {
					StringBuilder sb = new StringBuilder();
					for (String name : cookies.keySet()) {
						// Cookies are joined as "a=1;b=2;", with a trailing semicolon; if the
						// response has no cookie map, the variable is not set.
						sb.append(name).append("=").append(cookies.get(name)).append(";");
					}
					configJW.set("_configVariablesData",key,sb.toString());
				}
			}
		}
	}
}
