/*
 * Assembles a function_score body from a query, score and boost modes, a max boost, a
 * field_value_factor and whole maps merged from elsewhere, then wraps it under function_score.
 * scriptScore and functions merge their maps directly, so they take input that is already keyed.
 * Examples are ScriptScoreBuilder.build's script_score map or FunctionsBuilder.build's functions
 * map.
 */
package com.garneno.wotu.ex.es.builder;

import com.garneno.wotu.JsonWapper;

import java.util.HashMap;
import java.util.Map;

public class FunctionScoreBuilder {

	private Map innerMap = new HashMap();

	public int size() {
		return this.innerMap.size();
	}

	public FunctionScoreBuilder query(Map query) {
		this.innerMap.put("query", query);
		return this;
	}

	public FunctionScoreBuilder scriptScore(Map scriptScoreQuery) {
		this.innerMap.putAll(scriptScoreQuery);
		return this;
	}

	public FunctionScoreBuilder functions(Map functionsQuery) {
		this.innerMap.putAll(functionsQuery);
		return this;
	}

	public FunctionScoreBuilder scoreMode(String scoreMode) {
		this.innerMap.put("score_mode", scoreMode);
		return this;
	}

	public FunctionScoreBuilder boostMode(String boostMode) {
		this.innerMap.put("boost_mode", boostMode);
		return this;
	}

	public FunctionScoreBuilder maxBoost(Float max_boost) {
		this.innerMap.put("max_boost", max_boost);
		return this;
	}

	/**
	 * Both overloads put field_value_factor, so a later call replaces the earlier one, including
	 * its modifier and factor.
	 */
	public FunctionScoreBuilder fieldValueFactor(String field, Integer missing) {
		this.innerMap.put("field_value_factor",
				new JsonWapper().set("field", field).set("missing", missing).getInnerMap());
		return this;
	}

	public FunctionScoreBuilder fieldValueFactor(String field, Integer missing, String modifier, Float factor) {
		this.innerMap.put("field_value_factor", new JsonWapper().set("field", field).set("missing", missing)
				.set("modifier", modifier).set("factor", factor).getInnerMap());
		return this;
	}

	public boolean isEmpty() {
		return this.innerMap.size() <= 0;
	}

	/**
	 * With nothing set, the empty map comes back unwrapped.
	 */
	public Map build() {
		if (innerMap.size() > 0) {
			return new JsonWapper().set("function_score", innerMap).getInnerMap();
		}
		return innerMap;
	}

}
