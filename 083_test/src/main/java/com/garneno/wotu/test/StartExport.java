/*
 * Reads ./workspace/test/mdm.yml and builds one executor per teststeps entry. Steps with a jdbc
 * key get a JdbcExecutor, and the rest get an HttpExecutor. All of them share the same config
 * object, and the chain runs once with that config.
 */
package com.garneno.wotu.test;

import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.test.executor.HttpExecutor;
import com.garneno.wotu.test.executor.JdbcExecutor;

import java.io.File;

public class StartExport {
	private static final String TXT_EXTENSION = ".txt";
    private static final String TEXT_PLAIN = "text/plain";
	public static void main(String[] args) throws Exception {
		
		File file = new File("./workspace/test/mdm.yml");
		JsonWapper jw = YvanUtil.readYaml(file);
		
		
		JsonWapper configJW=jw.asDic("config");
		
		ExecutorChain chain=new ExecutorChain();
		for(JsonWapper step:jw.asJsonWapperList("teststeps")) {
			
			if(step.get("jdbc")!=null) {
				chain.addExecutor(new JdbcExecutor(configJW,step));
			}else {
				chain.addExecutor(new HttpExecutor(configJW,step));
			}
		}
		
		chain.execute(configJW);
	}

}
