/*
 * Links step executors in the order they are added and runs them as one Allure test case for a yml
 * config. execute builds JDBC data sources from config.jdbc and copies config.variables under the
 * config namespace. It sets the results directory, starts the test case, runs each executor and
 * adds its StepResult until a step has no next executor, then writes the case. Finally it runs the
 * allure command line to build the report and prints the tool's merged output.
 */
package com.garneno.wotu.test;

import com.google.common.collect.Maps;
import com.garneno.wotu.Conv;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.test.datasource.JdbcDataSource;
import com.garneno.wotu.test.datasource.JdbcDataSourceDsl;

import io.qameta.allure.Allure;
import io.qameta.allure.model.Status;
import io.qameta.allure.model.TestResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ExecutorChain {

	public List<Executor> chain=new ArrayList<Executor>();
	
	public ExecutorChain addExecutor(Executor executor) {
		// Each new executor is linked as the next of the previous last one, and the last executor
		// keeps a null next.
		if(this.chain.size()>0) {
			Executor preExecutor=this.chain.get(this.chain.size()-1);
			if(preExecutor!=null) {
				preExecutor.setNextExecutor(executor);
			}
		}
		
		this.chain.add(executor);
		
		return this;
	}
	
	public void execute(JsonWapper configJW) throws Exception {
		String name=Conv.asString(configJW.get("name"));
		Map<String,JdbcDataSource> dataSourceMap=initDataSource(configJW);
		
		// Must run before any executor, because replaceRealValue looks up config variables under
		// this key in the same configJW object.
		setConfigVariables(configJW);
		
		String testReportPath="./"+"testreport";
		String outPath="output/"+"allure-results";
		
		// Set before the Allure lifecycle first writes results, so they land in
		// output/allure-results.
		System.setProperty("allure.results.directory",outPath);
		
		String testCaseUUID=UUID.randomUUID().toString();
		
		TestResult testResult=new TestResult();
		testResult.setUuid(testCaseUUID);
		testResult.setName(name);
		testResult.setStart(System.currentTimeMillis());
		testResult.setStatus(Status.PASSED);
		Allure.getLifecycle().scheduleTestCase(testResult);
		Allure.getLifecycle().startTestCase(testCaseUUID);
		
		for(Executor executor:this.chain) {
			executor.execute(dataSourceMap);
			if(executor.stepResult.getStatus()==Status.FAILED) {
				// One failed step marks the whole test case as failed.
				testResult.setStatus(Status.FAILED);
			}
			
			testResult.getSteps().add(executor.stepResult);
			
			System.out.println("status="+executor.stepResult.getStatus());
			System.out.println("============================");
			
			// A null next marks the last step or one that failed, so a failure stops the run and
			// later steps are neither executed nor reported.
			if(executor.getNextExecutor()==null)break;
		}
		
		testResult.setStop(System.currentTimeMillis());
		
		Allure.getLifecycle().stopTestCase(testCaseUUID);
		Allure.getLifecycle().writeTestCase(testCaseUUID);
		
		
		List<String> commandList=new ArrayList<String>();
		// Needs the Allure command line (allure.bat unless the allure.command property names another)
		// on the PATH; -c cleans the report directory before generating.
		commandList.add(System.getProperty("allure.command","allure.bat"));
		commandList.add("generate");
		commandList.add(outPath);
		commandList.add("-c");
		commandList.add("-o");
		commandList.add(testReportPath);
		
		ProcessBuilder processBuilder = new ProcessBuilder(commandList);
		processBuilder.redirectErrorStream(true);
		Process process = processBuilder.start();
		// Stderr is merged into stdout, and this blocks until the process closes it.
		String result = convertStreamToStr(process.getInputStream());
		
		System.out.println(result);
		return ;
	}
	
	
	private Map<String,JdbcDataSource> initDataSource(JsonWapper configJW) {
		Map<String, Object> map=configJW.asDic("jdbc").getInnerMap();
		// With no jdbc section this returns null, and each JdbcExecutor then fails its config
		// check.
		if(map.size()==0) {
			return null;
		}
		
		Map<String,JdbcDataSource> dataSourceMap=Maps.newLinkedHashMap();
		
		for(String key:map.keySet()) {
			Map<String,String> op=(Map<String,String>)map.get(key);
			
			// Entries with fewer than five settings are skipped, so no data source is made for
			// them.
			if(op==null || op.size()<5) {
				continue;
			}

			JdbcDataSourceDsl dsl=new JdbcDataSourceDsl();
			dsl.setDriverClassName(op.get("driver-class-name"));
			dsl.setUrl(op.get("url"));
			dsl.setUsername(op.get("username"));
			dsl.setPassword(op.get("password"));
			dsl.setDbType(op.get("dbType"));
			// Each data source is limited to one active connection.
			dsl.setMaxActive(1);
			
			JdbcDataSource ds=new JdbcDataSource(key,dsl);
			if(ds!=null) {
				dataSourceMap.put(key, ds);
			}
		}
		
		return dataSourceMap;
	}
	
	private void setConfigVariables(JsonWapper configJW) {
		// Copies config.variables under _configVariablesData, so ${x} resolves to
		// config.variables.x.
		if(configJW.get("variables")!=null) {
			configJW.set(Consts.CONFIG_VARIABLES_KEY, configJW.get("variables"));
		}
	}
	
	private String convertStreamToStr(InputStream is) throws IOException {
        // A null stream yields an empty string.
        if(is==null) {
        	return "";
        }
		
	    Writer writer=new StringWriter();
	    char[] buffer=new char[1024];
	    
	    try{
	    	Reader reader=new BufferedReader(new InputStreamReader(is,"UTF-8"));
	    	int n;
	    	// Reads in 1024-character chunks as UTF-8 until end of stream, and a read error is
	    	// printed, leaving whatever text was read so far.
	    	while((n=reader.read(buffer))!=-1) {
	    		writer.write(buffer,0,n);
	    	}
			
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}finally {
			// The process stream is closed in every case, including after a read error.
			is.close();
		}
	    
	    return writer.toString();
        
    }
}
