/*
 * Accumulates aggregation entries in one map, merged as given or under a chosen name, and build
 * returns that same live map with no wrapper key.
 */
package com.garneno.wotu.ex.es.builder;

import com.garneno.wotu.JsonWapper;

import java.util.HashMap;
import java.util.Map;

public class AggExBuilder {
	
	private Map innerMap = new HashMap();
	
	public int size(){
		return this.innerMap.size();
	}
	
	public AggExBuilder set(Map subQuery){
		this.innerMap.putAll(subQuery);
		return this;
	}

	/**
	 * Reusing a name replaces its earlier entry, because putAll overwrites equal keys.
	 */
	public AggExBuilder setNamespace(String field, Map subQuery) {
		this.innerMap.putAll(new JsonWapper().set(field,subQuery).getInnerMap());
		return this;
	}

	public boolean isEmpty(){
		return this.innerMap.size()<=0;
	}

	public Map build(){
		return this.innerMap;
	}
}
