/*
 * Gathers the body of a constant_score clause, a query merged through set and an optional boost,
 * and wraps it under constant_score when built.
 */
package com.garneno.wotu.ex.es.builder;

import com.garneno.wotu.JsonWapper;

import java.util.HashMap;
import java.util.Map;

public class ConstantScoreBuilder {

	private Map innerMap = new HashMap();

	public int size() {
		return this.innerMap.size();
	}

	public ConstantScoreBuilder set(Map subQuery) {
		this.innerMap.putAll(subQuery);
		return this;
	}

	public ConstantScoreBuilder boost(Float value) {
		this.innerMap.putAll(new JsonWapper().set("boost", value).getInnerMap());
		return this;
	}

	public boolean isEmpty() {
		return this.innerMap.size() <= 0;
	}

	/**
	 * With nothing set, the bare empty map is returned instead of an empty constant_score clause.
	 */
	public Map build() {
		if (innerMap.size() > 0) {
			return new JsonWapper().set("constant_score", innerMap).getInnerMap();
		}
		return innerMap;
	}

}
