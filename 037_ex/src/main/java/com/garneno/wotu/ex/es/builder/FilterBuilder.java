/*
 * Builds the clauses of a filter section by merging one small map per call into a shared map, then
 * wraps the whole under filter in build. Each method writes one top-level key named after its
 * clause, such as term, match or range. Clauses of different kinds sit side by side, while a
 * second clause of the same kind replaces the first. bool either nests a prebuilt map or, when
 * mutiBoolean is true, merges its keys as they are.
 */
package com.garneno.wotu.ex.es.builder;

import com.garneno.wotu.JsonWapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FilterBuilder filter Builder
 *
 */
public class FilterBuilder {

	private Map innerMap = new HashMap();

	public int size() {
		return this.innerMap.size();
	}

	public FilterBuilder bool(Map<?, ?> subQuery) {
		this.innerMap.putAll(new JsonWapper().set("bool", subQuery).getInnerMap());
		return this;
	}

	/**
	 * With mutiBoolean true, subQuery's own keys land at the top level, for example a map already
	 * holding must and should entries. With false it behaves like bool(subQuery).
	 */
	public FilterBuilder bool(Map<?, ?> subQuery, boolean mutiBoolean) {
		if (mutiBoolean) {
			this.innerMap.putAll(subQuery);
		} else {
			this.innerMap.putAll(new JsonWapper().set("bool", subQuery).getInnerMap());
		}
		return this;
	}

	public FilterBuilder term(String field, String value) {
		this.innerMap.putAll(new JsonWapper().set("term", field, value).getInnerMap());
		return this;
	}
	
	/**
	 * This is the same term clause, but the value moves into an object with value and boost, for
	 * example {term: {field: {value: v, boost: 2.0}}}.
	 */
	public FilterBuilder termScore(String field, String value, Float score) {
		this.innerMap.putAll(new JsonWapper()
				.set("term", field,
						new JsonWapper().set("value", value).set("boost", score).getInnerMap())
				.getInnerMap());
		return this;
	}
	
	public FilterBuilder exists(String field) {
		this.innerMap.putAll(new JsonWapper().set("exists","field",field).getInnerMap());
		return this;
	}
	
	public FilterBuilder terms(String field, Collection<?> value) {
		this.innerMap.putAll(new JsonWapper().set("terms", field, value).getInnerMap());
		return this;
	}
	
	/**
	 * Four set calls on the path geo_distance give distance, optimize_bbox "indexed", and lon and
	 * lat under field, all in one JsonWapper before the merge.
	 */
	public FilterBuilder geoDistance(String field, String distance, Object lon, Object lat) {
		this.innerMap.putAll(new JsonWapper()
				.set("geo_distance","distance", distance)
				.set("geo_distance", "optimize_bbox","indexed")
				.set("geo_distance",field,"lon",lon)
				.set("geo_distance",field,"lat",lat)
				.getInnerMap());
		return this;
	}

	/**
	 * This is the array counterpart of the Collection overload. Both write the terms key, so the
	 * later call wins.
	 */
	public FilterBuilder terms(String field, String[] value) {
		this.innerMap.putAll(new JsonWapper().set("terms", field, value).getInnerMap());
		return this;
	}

	public FilterBuilder match(String field, Map query) {
		this.innerMap.putAll(new JsonWapper().set("match", field, query).getInnerMap());
		return this;
	}

	public FilterBuilder match(String field, String value) {
		this.innerMap.putAll(new JsonWapper().set("match", field, value).getInnerMap());
		return this;
	}
	
	/**
	 * Sets operator to and with the given boost. matchFuzzyScore differs by using or plus
	 * minimum_should_match.
	 */
	public FilterBuilder matchScore(String field, String value,Float score) {
		this.innerMap.putAll(new JsonWapper()
				.set("match", field,
						new JsonWapper().set("query", value)
						.set("operator", "and")
						.set("boost", score)
						.getInnerMap())
				.getInnerMap());
		return this;
	}
	
	public FilterBuilder matchFuzzyScore(String field, String query, String percentage, Float score) {
		this.innerMap.putAll(new JsonWapper()
				.set("match", field,
						new JsonWapper().set("query", query)
						.set("operator", "or")
						.set("minimum_should_match", percentage)
						.set("boost", score)
						.getInnerMap())
				.getInnerMap());
		return this;
	}

	/**
	 * Nests a constant_score clause inside the filter, with a match on field as its query and
	 * score as its boost.
	 */
	public FilterBuilder matchConstantScore(String field, String query, Float score) {
		this.innerMap.putAll(new JsonWapper()
				.set("constant_score",
						new JsonWapper()
						.set("query","match",field, query)
						.set("boost", score)
						.getInnerMap())
				.getInnerMap());
		return this;
	}

	public FilterBuilder wildcard(String field, String query) {
		this.innerMap.putAll(new JsonWapper().set("wildcard", field, query).getInnerMap());
		return this;
	}

	public FilterBuilder matchPhrase(String field, Map query) {
		this.innerMap.putAll(new JsonWapper().set("match_phrase", field, query).getInnerMap());
		return this;
	}

	public FilterBuilder matchPhrase(String field, String query) {
		this.innerMap.putAll(new JsonWapper().set("match_phrase", field, query).getInnerMap());
		return this;
	}

	/**
	 * Both set calls target multi_match, giving query and then fields as its entries.
	 */
	public FilterBuilder mutiMatch(String q, List<String> fields) {
		this.innerMap.putAll(
				new JsonWapper().set("multi_match", "query", q).set("multi_match", "fields", fields).getInnerMap());
		return this;
	}

	public FilterBuilder prefix(String field, String q) {
		this.innerMap.putAll(new JsonWapper().set("prefix", field, q).getInnerMap());
		return this;
	}

	/**
	 * Two set calls on the path match, field put query and operator under the same field.
	 */
	public FilterBuilder matchQueryOperator(String field, String query, String operator) {
		this.innerMap.putAll(new JsonWapper().set("match", field, "query", query)
				.set("match", field, "operator", operator).getInnerMap());
		return this;
	}

	/**
	 * Picks gte or gt for from and lte or lt for to, so range("age","18",true,"30",false) sets gte
	 * 18 and lt 30.
	 */
	public FilterBuilder range(String field, String from, boolean fromEqual, String to, boolean toEqual) {
		JsonWapper jw = new JsonWapper();
		if (fromEqual) {
			jw.set("range", field, "gte", from);
		} else {
			jw.set("range", field, "gt", from);
		}
		if (toEqual) {
			jw.set("range", field, "lte", to);
		} else {
			jw.set("range", field, "lt", to);
		}
		this.innerMap.putAll(jw.getInnerMap());
		return this;
	}
	
	/**
	 * Sets only the lower bound, and from is an Object while range and rangeLt take String bounds.
	 * All three write the range key, so combining them keeps only the last.
	 */
	public FilterBuilder rangeGt(String field, Object from, boolean fromEqual) {
		JsonWapper jw = new JsonWapper();
		if (fromEqual) {
			jw.set("range", field, "gte", from);
		} else {
			jw.set("range", field, "gt", from);
		}
		this.innerMap.putAll(jw.getInnerMap());
		return this;
	}
	
	public FilterBuilder rangeLt(String field, String to, boolean toEqual) {
		JsonWapper jw = new JsonWapper();
		if (toEqual) {
			jw.set("range", field, "lte", to);
		} else {
			jw.set("range", field, "lt", to);
		}
		this.innerMap.putAll(jw.getInnerMap());
		return this;
	}

	public FilterBuilder hasChild(String type, Map query) {
		this.innerMap.putAll(new JsonWapper()
				.set("has_child", new JsonWapper().set("type", type).set("query", query).getInnerMap())
				.getInnerMap());
		return this;
	}

	public FilterBuilder hasParent(String parentType, Map query) {
		this.innerMap.putAll(new JsonWapper()
				.set("has_parent", new JsonWapper().set("parent_type", parentType).set("query", query).getInnerMap())
				.getInnerMap());
		return this;
	}
	
	/**
	 * Nests a one-entry map {field: value} under regexp. prefix and wildcard instead pass field
	 * and value as path arguments.
	 */
	public FilterBuilder regexp(String field,String value) {
		this.innerMap.putAll(new JsonWapper()
				.set("regexp",
						new JsonWapper()
							.set(field,value)
							.getInnerMap()
						)
				.getInnerMap());
		return this;
	}

	public boolean isEmpty() {
		return this.innerMap.size() <= 0;
	}

	/**
	 * An empty builder returns its own empty map, not an empty filter entry.
	 */
	public Map build() {
		if (innerMap.size() > 0) {
			return new JsonWapper().set("filter", innerMap).getInnerMap();
		}
		return innerMap;
	}

}
