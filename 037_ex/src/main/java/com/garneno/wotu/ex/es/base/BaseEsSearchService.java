/*
 * Runs searches against an Elasticsearch-style service and turns the JSON responses into typed
 * results. A subclass supplies buildQuery, which fills a SearchExAction from the request T, and
 * fillData, which maps the RestFulResult to K. doSearchData connects the two through
 * esManager.requestSearch. The getMultipleIndex helpers build comma-joined index names with month
 * or day suffixes. The static FillHandler and FillAggHandler read the "hits.hits" and
 * "aggregations" paths of the response wrapper, map "_source" into objects, lists or PageResponse,
 * and let callers adjust records through callbacks.
 */
package com.garneno.wotu.ex.es.base;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.ex.es.SearchExAction;
import com.garneno.wotu.ex.es.config.EsProperties;
import com.garneno.wotu.ex.es.manage.EsManager;
import com.alibaba.cola.dto.PageResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * T is the request passed to both abstract hooks; K is whatever fillData builds from the raw
 * response.
 */
public abstract class BaseEsSearchService<T, K> {
	private static final Logger log = LoggerFactory.getLogger(BaseEsSearchService.class);

	@Autowired
	protected EsManager esManager;
	@Autowired
	protected EsProperties esProperties;

	/**
	 * buildQuery runs inside the callback handed to requestSearch, so the query is filled only
	 * when esManager invokes it. fillData then receives the same request object together with the
	 * response. Any throwable is rethrown unchanged.
	 */
	protected K doSearchData(String index, String type, T t) {
		try {
			RestFulResult restFulResult = this.esManager.requestSearch(index, type, (action) -> {
				this.buildQuery(t, action);
			});
			return this.fillData(t, restFulResult);
		} catch (Throwable ex) {
			throw ex;
		}
	}

	/**
	 * Same flow as the three-argument form, but the address is passed through to requestSearch as
	 * well.
	 */
	protected K doSearchData(String index, String type, String address, T t) {
		try {
			RestFulResult restFulResult = this.esManager.requestSearch(index, type, address, (action) -> {
				this.buildQuery(t, action);
			});
			return this.fillData(t, restFulResult);
		} catch (Throwable ex) {
			throw ex;
		}
	}

	/**
	 * 构建query语句
	 *
	 * @param t
	 */
	protected abstract void buildQuery(T t, SearchExAction action);

	/**
	 * Null dates are dropped first, and an empty or all-null list falls back to the bare index.
	 * Otherwise each date becomes index-yyyyMM, and repeats are removed in order of first
	 * appearance. For example, two dates in one month and one date in another give
	 * "order-A,order-B", where A and B are the two month stamps.
	 */
	protected String getMultipleIndex(String index, List<Date> orderTimes) {
		if (CollectionUtils.isEmpty(orderTimes)) {
			return index;
		}
		orderTimes = orderTimes.stream().filter(Objects::nonNull).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(orderTimes)) {
			return index;
		}
		return orderTimes.stream().map(e -> index + "-" + DateFormatUtils.format(e, "yyyyMM")).distinct()
				.collect(Collectors.joining(","));
	}

	/**
	 * A null date yields the bare index; otherwise the date string is appended after a dash as
	 * given. intern returns the canonical pooled instance of the name.
	 */
	protected String getMultipleIndex(String index, String date) {
		if(Objects.isNull(date)){
			return index;
		}
		return (index + "-" + date).intern();
	}

	/**
	 * Builds the single month index for one order time, for example index "order" becomes "order-"
	 * followed by the yyyyMM of that time.
	 */
	protected String getMultipleIndex4OrderTime(String index, Date orderTime) {
		if (Objects.isNull(orderTime)) {
			return index;
		}
		String mm = DateFormatUtils.format(orderTime, "yyyyMM");
		return (index + "-" + mm).intern();
	}

	/**
	 * Each month name comes from esManager.getMonthBetweenDate; they are joined with commas. If
	 * that list is empty, joining yields an empty string rather than the bare index.
	 */
	protected String getMultipleIndex(String index, Date startTime, Date endTime) {
		if (Objects.isNull(startTime) || Objects.isNull(endTime)) {
			return index;
		}
		return esManager.getMonthBetweenDate(index, startTime, endTime).stream().collect(Collectors.joining(","));
	}

	/**
	 * Both strings must match hutool's NORM_DATETIME_PATTERN (yyyy-MM-dd HH:mm:ss), otherwise
	 * DateUtil.parse throws. Only a null bound falls back to the bare index.
	 */
	protected String getMultipleIndex(String index, String startTime, String endTime) {
		if (Objects.isNull(startTime) || Objects.isNull(endTime)) {
			return index;
		}
		return esManager.getMonthBetweenDate(index,
				DateUtil.parse(startTime, DatePattern.NORM_DATETIME_PATTERN).toJdkDate(),
				DateUtil.parse(endTime, DatePattern.NORM_DATETIME_PATTERN).toJdkDate()).stream()
				.collect(Collectors.joining(","));
	}

	/**
	 * Day-granular counterpart of the string-range month variant, delegating to
	 * esManager.getDayBetweenDate.
	 */
	protected String getMultipleDayIndex(String index, String startTime, String endTime) {
		if (Objects.isNull(startTime) || Objects.isNull(endTime)) {
			return index;
		}
		return esManager.getDayBetweenDate(index,
				DateUtil.parse(startTime, DatePattern.NORM_DATETIME_PATTERN).toJdkDate(),
				DateUtil.parse(endTime, DatePattern.NORM_DATETIME_PATTERN).toJdkDate()).stream()
				.collect(Collectors.joining(","));
	}

	/**
	 * 填补数据
	 *
	 * @param restFulResult
	 * @return
	 */
	protected abstract K fillData(T t, RestFulResult restFulResult);

	/**
	 * Zero-based offset of the first hit on a 1-based page: page 1 gives 0, and page 3 with size
	 * 20 gives 40. The product is computed in int before it is widened to long.
	 */
	protected long getAcitionFrom(int pageIndex, int pageSize) {
		return (pageIndex - 1) * pageSize;
	}

	/**
	 * 数据返回
	 * 
	 * @param restFulResult
	 * @return
	 */
	protected static List<Object> getHitsList(RestFulResult restFulResult) {
		// Logs the whole response wrapper at info level on every call, then returns the raw list
		// found at hits.hits.
		JsonWapper resultWapper = restFulResult.getJsonWapper();
		log.info(JSON.toJSONString(resultWapper));
		List<Object> hitsList = resultWapper.asList("hits", "hits").innerList;
		return hitsList;
	}

	protected static int getTotal(RestFulResult restFulResult) {
		JsonWapper resultWapper = restFulResult.getJsonWapper();
		// Reads the total from hits.total.value, the object form of the total field.
		int total = resultWapper.asInt("hits", "total", "value");
		return total;
	}

	/**
	 * Called once for each record that mapped to a non-null object, so callers can adjust it in
	 * place before it is returned.
	 */
	public interface IFillCallback<E> {
		void onFillData(E data);
	}

	/**
	 * Gets the whole mapped list, and its return value replaces that list in the page.
	 */
	public interface IAfterFillCallback<E> { 
		List<E> afterFillRecords(List<E> records);
	}

	public static class FillHandler {
		/**
		 * elastic search search填充单个对象
		 * 
		 * @param restFulResult
		 * @param clazz
		 * @return
		 */
		public static <E> E fillObj(RestFulResult restFulResult, Class<E> clazz, IFillCallback<E> fillCallback) {
			try {
				E e = null;
				List<Object> hitsList = getHitsList(restFulResult);
				if (CollectionUtils.isNotEmpty(hitsList)) {
					// Only the first hit is mapped; any further hits are ignored.
					JsonWapper jsonWapper = new JsonWapper(hitsList.get(0));
					e = jsonWapper.asObject(clazz, "_source");
					if (Objects.nonNull(e)) {
						// The callback is skipped when "_source" did not map to an object, and the
						// method then returns null.
						fillCallback.onFillData(e);
					}
					log.info("FillHandler fillObj {}", JSON.toJSONString(e));
				}
				return e;
			} catch (Exception ex) {
				throw ex;
			}
		}

		public static <E> E fillObj(RestFulResult restFulResult, Class<E> clazz) {
			try {
				E e = null;
				List<Object> hitsList = getHitsList(restFulResult);
				if (CollectionUtils.isNotEmpty(hitsList)) {
					JsonWapper jsonWapper = new JsonWapper(hitsList.get(0));
					e = jsonWapper.asObject(clazz, "_source");
					log.info("FillHandler fillObj {}", JSON.toJSONString(e));
				}
				return e;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * 填充list<对象>
		 * 
		 * @param restFulResult
		 * @param clazz
		 * @return
		 */
		public static <E> List<E> fillList(RestFulResult restFulResult, Class<E> clazz, IFillCallback fillCallback) {
			// A hit whose "_source" fails to convert is logged and skipped rather than aborting
			// the call. Null results are dropped too, so the list can be shorter than the hits.
			try {
				List<E> records = new ArrayList<>();
				List<Object> hitsList = getHitsList(restFulResult);
				if (CollectionUtils.isNotEmpty(hitsList)) {
					for (Object data : hitsList) {
						JsonWapper jsonWapper = new JsonWapper(data);
						E e = null;
						try {
							e = jsonWapper.asObject(clazz, "_source");
						} catch (Exception ex) {
							log.info("解析异常:", ex);
						}
						if (Objects.nonNull(e)) {
							fillCallback.onFillData(e);
							records.add(e);
						}
					}

					log.info("FillHandler fillList {}", JSON.toJSONString(records));
				}
				return records;
			} catch (Exception ex) {
				throw ex;
			}
		}

		public static <E> List<E> fillList(RestFulResult restFulResult, Class<E> clazz) {
			try {
				List<E> records = new ArrayList<>();
				List<Object> hitsList = getHitsList(restFulResult);
				if (CollectionUtils.isNotEmpty(hitsList)) {
					for (Object data : hitsList) {
						JsonWapper jsonWapper = new JsonWapper(data);
						// Unlike the callback variant, a single conversion failure aborts the
						// whole call, and null results are added to the list as they are.
						E e = jsonWapper.asObject(clazz, "_source");
						records.add(e);
					}

					log.info("FillHandler fillList {}", JSON.toJSONString(records));
				}
				return records;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * 填充pageResponse分页对象
		 * 
		 * @param pageIndex
		 * @param pageSize
		 * @param restFulResult
		 * @param clazz
		 * @return
		 */
		public static <E> PageResponse<E> fillPageResponse(int pageIndex, int pageSize, RestFulResult restFulResult,
														   Class<E> clazz) {
			try {
				// The total count comes from hits.total.value, not from the size of the mapped
				// page.
				List<E> records = fillList(restFulResult, clazz);
				PageResponse<E> pageResponse = new PageResponse<>();
				pageResponse.setTotalCount(getTotal(restFulResult));
				pageResponse.setPageIndex(pageIndex);
				pageResponse.setPageSize(pageSize);
				pageResponse.setData(records);
				return pageResponse;
			} catch (Exception ex) {
				throw ex;
			}
		}

		public static <E> PageResponse<E> fillPageResponse(int pageIndex, int pageSize, RestFulResult restFulResult,
														   Class<E> clazz, IFillCallback fillCallback) {
			try {
				// Same page assembly as the form above, except that records pass through
				// fillCallback during mapping.
				List<E> records = fillList(restFulResult, clazz, fillCallback);
				PageResponse<E> pageResponse = new PageResponse<>();
				pageResponse.setTotalCount(getTotal(restFulResult));
				pageResponse.setPageIndex(pageIndex);
				pageResponse.setPageSize(pageSize);
				pageResponse.setData(records);
				return pageResponse;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * 填充分页对象之后，对结果集进行再次修改
		 * 
		 * @param pageIndex
		 * @param pageSize
		 * @param restFulResult
		 * @param clazz
		 * @param fillCallback
		 * @param afterFillCallback
		 * @return
		 */
		public static <E> PageResponse<E> fillPageResponseAfterFillRecords(int pageIndex, int pageSize,
				RestFulResult restFulResult, Class<E> clazz, IFillCallback fillCallback,
				IAfterFillCallback afterFillCallback) {
			try {
				List<E> records = fillList(restFulResult, clazz, fillCallback);
				// The after-fill callback is not called for an empty page, so it never has to
				// handle an empty list.
				if (CollectionUtils.isNotEmpty(records)) {
					records = afterFillCallback.afterFillRecords(records);
				}
				PageResponse<E> pageResponse = new PageResponse<>();
				pageResponse.setTotalCount(getTotal(restFulResult));
				pageResponse.setPageIndex(pageIndex);
				pageResponse.setPageSize(pageSize);
				pageResponse.setData(records);
				return pageResponse;
			} catch (Exception ex) {
				throw ex;
			}
		}

		public static <E> PageResponse<E> fillPageResponseAfterFillRecords(int pageIndex, int pageSize,
				RestFulResult restFulResult, Class<E> clazz, IAfterFillCallback afterFillCallback) {
			try {
				// Maps records without a per-record callback and without per-hit error skipping,
				// then applies the after-fill step only to a non-empty list.
				List<E> records = fillList(restFulResult, clazz);
				if (CollectionUtils.isNotEmpty(records)) {
					records = afterFillCallback.afterFillRecords(records);
				}
				PageResponse<E> pageResponse = new PageResponse<>();
				pageResponse.setTotalCount(getTotal(restFulResult));
				pageResponse.setPageIndex(pageIndex);
				pageResponse.setPageSize(pageSize);
				pageResponse.setData(records);
				return pageResponse;
			} catch (Exception ex) {
				throw ex;
			}
		}
	}
	public static class FillAggHandler {
		/**
		 * 获取聚合数据
		 * 
		 * @param restFulResult
		 * @param clazz
		 * @param aggPath
		 * @return
		 */
		public static <E> E getAggregationsValue(RestFulResult restFulResult, Class<E> clazz, String aggPath) {
			try {
				E e = null;
				JsonWapper resultWapper = restFulResult.getJsonWapper();
				// Looks up aggregations.<aggPath> as a map. A missing aggregation or a null
				// "value" returns null instead of throwing.
				Map map = (Map) resultWapper.get("aggregations", aggPath);
				if(null==map||Objects.isNull(map.get("value"))){
					return e;
				}
				JsonWapper jsonWapper = new JsonWapper(map);
				e = jsonWapper.asObject(clazz, "value");
				return e;
			} catch (Exception ex) {
				throw ex;
			}
		}

		public static <T> List<T> getBucketsList(RestFulResult restFulResult, String aggPath) {
			try {
				JsonWapper resultWapper = restFulResult.getJsonWapper();
				log.info(JSON.toJSONString(resultWapper));
				List<T> bucketsList = resultWapper.asList("aggregations", aggPath, "buckets").innerList;
				// A missing or empty bucket list becomes a new empty ArrayList, so callers can
				// iterate without a null check.
				return CollectionUtils.isEmpty(bucketsList) ? new ArrayList<>() : bucketsList;
			} catch (Exception ex) {
				throw ex;
			}
		}
		/**
		 * Same as getBucketsList, but the path is relative to the given wrapper, for example a
		 * single bucket, instead of the response root.
		 */
		public static <T> List<T> getAggBucketsList(JsonWapper jsonWapper, String aggPath) {
			try {
				log.info(JSON.toJSONString(jsonWapper));
				List<T> bucketsList = jsonWapper.asList(aggPath, "buckets").innerList;
				return CollectionUtils.isEmpty(bucketsList) ? new ArrayList<>() : bucketsList;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * Overload for a bare JsonWapper, used by fillSourceList; the RestFulResult version in the
		 * outer class is a separate method.
		 */
		protected static List<Object> getHitsList(JsonWapper jsonWapper) {
			try {
				log.info(JSON.toJSONString(jsonWapper));
				List<Object> hitsList = jsonWapper.asList("hits", "hits").innerList;
				return hitsList;
			} catch (Exception ex) {
				throw ex;
			}
		}
		
		public static List<Map> fillSourceList(JsonWapper jsonWapper) {
			try {
				List<Map> records = new ArrayList<>();
				List<Object> hitsList = getHitsList(jsonWapper);
				if (CollectionUtils.isNotEmpty(hitsList)) {
					for (Object data : hitsList) {
						JsonWapper jw = new JsonWapper(data);
						// Keeps each "_source" as a raw map with no type conversion; a hit without
						// "_source" adds null.
						Map e = (Map)jw.getInnerMap().get("_source");
						records.add(e);
					}

					log.info("FillHandler fillList {}", JSON.toJSONString(records));
				}
				return records;
			} catch (Exception ex) {
				throw ex;
			}
		}
		
		/**
		 * 获取aggPath路径下的top hits数据
		 * 
		 * @param restFulResult
		 * @param aggPath
		 * @param clazz
		 * @return
		 */
		public static <E> List<E> fillBucketsTopHitsList(RestFulResult restFulResult, String aggPath, Class<E> clazz) {
			try {
				List<E> records = new ArrayList<>();
				List<Object> bucketsList = getBucketsList(restFulResult, aggPath);
				if (CollectionUtils.isNotEmpty(bucketsList)) {
					for (Object data : bucketsList) {
						JsonWapper jsonWrapper = new JsonWapper(data);
						// Each bucket must hold a sub-aggregation named "group" with hits.hits;
						// only its first hit is used. An empty hits list makes get(0) throw, which
						// aborts the whole call.
						Object groupHitsData = jsonWrapper.asDic("group").asDic("hits").asList("hits").innerList.get(0);
						JsonWapper groupHitsDataWrapper = new JsonWapper(groupHitsData);
						E e = groupHitsDataWrapper.asObject(clazz, "_source");
						records.add(e);
					}

					log.info("FillAggHandler fillBucketsTopHitsList {}", JSON.toJSONString(records));
				}
				return records;
			} catch (Exception ex) {
				throw ex;
			}
		}
	}
}
