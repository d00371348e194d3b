/*
 * Builds a painless script entry and wraps it under script_score.
 */
package com.garneno.wotu.ex.es.builder;

import com.garneno.wotu.JsonWapper;

import java.util.HashMap;
import java.util.Map;

public class ScriptScoreBuilder {
	
	private Map innerMap = new HashMap();
	
	public int size(){
		return this.innerMap.size();
	}
	
	/**
	 * Each script call replaces innerMap with a new map instead of merging, so only the last call
	 * survives. params sits beside lang and inline.
	 */
	public ScriptScoreBuilder script(Map params, String inline){
		this.innerMap = new JsonWapper()
				.set("script", 
						new JsonWapper()
						.set("lang", "painless")
						.set("params",params)
						.set("inline",inline)
						.getInnerMap()
						)
				.getInnerMap();
		return this;
	}
	
	public ScriptScoreBuilder script(String inline){
		this.innerMap = new JsonWapper()
				.set("script", 
						new JsonWapper()
						.set("lang", "painless")
						.set("inline",inline)
						.getInnerMap()
						)
				.getInnerMap();
		return this;
	}

	public boolean isEmpty(){
		return this.innerMap.size()<=0;
	}

	/**
	 * Until script is called, build gives the empty map unwrapped.
	 */
	public Map build(){
		if(innerMap.size()>0) {
			return new JsonWapper().set("script_score", innerMap).getInnerMap();
		}
		return this.innerMap;
	}
}
