/*
 * Base for searches: doSearchData lets the subclass's buildQuery fill a SearchAction inside
 * esManager.requestSearch and passes the returned RestFulResult to the subclass's fillData. The
 * getMultipleIndex overloads derive an index name, or a comma-joined list of names, from
 * esProperties.getIndex() plus month suffixes, falling back to the bare index when input is
 * missing. FillHandler turns the hits.hits array into objects, lists or PageResponse pages, and
 * the static FillAggHandler reads aggregation values and buckets.
 */
package com.garneno.wotu.es.base;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.es.SearchAction;
import com.garneno.wotu.es.base.config.EsProperties;
import com.garneno.wotu.es.base.manage.EsManager;
import com.alibaba.cola.dto.PageResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseEsSearchService<T, K> {

	private static final Logger log = LoggerFactory.getLogger(BaseEsSearchService.class);

	@Autowired
	protected EsManager esManager;
	
	@Autowired
	protected EsProperties esProperties;

	/**
	 * buildQuery runs only when requestSearch invokes the callback; fillData then receives
	 * whatever result requestSearch returns.
	 */
	protected K doSearchData(T qry) {
		RestFulResult restFulResult = esManager.requestSearch((searchAction) -> {
			buildQuery(qry, searchAction);
		});
		return fillData(qry, restFulResult);
	}

	protected abstract void buildQuery(T qry, SearchAction searchAction);

	/**
	 * Nulls are dropped and dates reduced to distinct yyyyMM suffixes, so several dates in one
	 * month give one name and dates in two months give two names joined by a comma; an empty or
	 * all-null list gives the bare index.
	 */
	protected String getMultipleIndex(List<Date> orderTimes) {
		if (CollectionUtils.isEmpty(orderTimes)) {
			return esProperties.getIndex();
		}

		orderTimes = orderTimes.stream().filter(Objects::nonNull).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(orderTimes)) {
			return esProperties.getIndex();
		}
		return orderTimes.stream().map((e) -> {
			return esProperties.getIndex() + "-" + DateFormatUtils.format(e, "yyyyMM");
		}).distinct().collect(Collectors.joining(","));
	}

	/**
	 * The string is appended as given, with no format check, and the result is interned.
	 */
	protected String getMultipleIndex(String date) {
		if (Objects.isNull(date)) {
			return esProperties.getIndex();
		}
		return (esProperties.getIndex() + "-" + date).intern();
	}

	protected String getMultipleIndex(Date orderTime) {
		if (Objects.isNull(orderTime)) {
			return esProperties.getIndex();
		}
		String mm = DateFormatUtils.format(orderTime, "yyyyMM");
		return (esProperties.getIndex() + "-" + mm).intern();
	}

	/**
	 * A null bound yields the bare index; otherwise the names returned by
	 * esManager.getMonthBetweenDate are joined with commas.
	 */
	protected String getMultipleIndex(Date startTime, Date endTime) {
		if (Objects.isNull(startTime) || Objects.isNull(endTime)) {
			return esProperties.getIndex();
		}
		return esManager.getMonthBetweenDate(startTime, endTime).stream().collect(Collectors.joining(","));
	}

	/**
	 * Both strings must match yyyy-MM-dd HH:mm:ss to be parsed, then are handled like the Date
	 * overload.
	 */
	protected String getMultipleIndex(String startTime, String endTime) {
		if (Objects.isNull(startTime) || Objects.isNull(endTime)) {
			return esProperties.getIndex();
		}
		return esManager
				.getMonthBetweenDate(DateUtil.parse(startTime, "yyyy-MM-dd HH:mm:ss").toJdkDate(),
						DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss").toJdkDate())
				.stream().collect(Collectors.joining(","));
	}

	protected abstract K fillData(T qry, RestFulResult restFulResult);

	/**
	 * 计算分页起始值
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	protected long getAcitionFrom(int pageIndex, int pageSize) {
		// Pages are 1-based: page 3 with size 10 gives (3 - 1) * 10 = 20, page 1 gives 0; the
		// product is computed in int before widening to long.
		return (pageIndex - 1) * pageSize;
	}

	/**
	 * 提取hits数组bucket
	 *
	 * @param restFulResult
	 * @return
	 */
	protected List<Object> getHitsList(RestFulResult restFulResult) {
		JsonWapper resultWapper = restFulResult.getJsonWapper();
		log.info(JSON.toJSONString(resultWapper));
		// The full response is logged at info level first; every FillHandler method reads its
		// records from here.
		List<Object> hitsList = resultWapper.asList("hits", "hits").innerList;
		return hitsList;
	}

	/**
	 * 提取hits数组total
	 *
	 * @param restFulResult
	 * @return
	 */
	protected int getTotal(RestFulResult restFulResult) {
		JsonWapper resultWapper = restFulResult.getJsonWapper();
		// Read from the nested path hits.total.value.
		int total = resultWapper.asInt("hits", "total", "value");
		// 总数不超过 MAX_RESULT_WINDOW
		if (total > EsManager.MAX_RESULT_WINDOW) {
			total = EsManager.MAX_RESULT_WINDOW;
		}
		return total;
	}

	/**
	 * Applied to each parsed record before it is returned; fillList calls it only for non-null
	 * records.
	 */
	public interface IFillCallback<E> {

		void onFillData(E fillData);

	}

	/**
	 * Post-processes the whole parsed list; the list it returns replaces the original as page
	 * data.
	 */
	public interface IAfterFillCallback<E> {

		List<E> afterFillRecords(List<E> records);

	}

	/**
	 * Non-static so its methods can use the enclosing service's getHitsList and getTotal; an
	 * instance needs an outer service.
	 */
	public class FillHandler<E> {

		/**
		 * Only the first hit's _source is parsed; with no hits the result is null, and the
		 * callback runs only for a non-null object.
		 */
		public E fillObj(RestFulResult restFulResult, Class<E> clazz, IFillCallback<E> fillCallback) {
			try {
				E e = null;
				List<Object> hitsList = getHitsList(restFulResult);
				if (CollectionUtils.isNotEmpty(hitsList)) {
					JsonWapper jsonWapper = new JsonWapper(hitsList.get(0));
					e = jsonWapper.asObject(clazz, "_source");
					if (Objects.nonNull(e)) {
						fillCallback.onFillData(e);
					}
					log.info("FillHandler fillObj {}", JSON.toJSONString(e));
				}
				return e;
			} catch (Exception ex) {
				throw ex;
			}
		}

		public E fillObj(RestFulResult restFulResult, Class<E> clazz) {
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
		 * A parse failure is logged and that hit skipped, so one bad document does not fail the
		 * list; only non-null records reach the callback and the result, and with no hits an empty
		 * list is returned.
		 */
		public List<E> fillList(RestFulResult restFulResult, Class<E> clazz, IFillCallback fillCallback) {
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
							log.info("解析異常:", ex);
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

		/**
		 * Unlike the callback variant, a parse failure propagates out, and a null from asObject is
		 * added as is.
		 */
		public List<E> fillList(RestFulResult restFulResult, Class<E> clazz) {
			try {
				List<E> records = new ArrayList<>();
				List<Object> hitsList = getHitsList(restFulResult);
				if (CollectionUtils.isNotEmpty(hitsList)) {
					for (Object data : hitsList) {
						JsonWapper jsonWapper = new JsonWapper(data);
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
		 * Data holds only this response's hits while totalCount comes from getTotal, so data may
		 * be shorter than totalCount; pageIndex and pageSize are copied through unchanged.
		 */
		public PageResponse<E> fillPageResponse(int pageIndex, int pageSize, RestFulResult restFulResult,
				Class<E> clazz) {
			try {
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

		public PageResponse<E> fillPageResponse(int pageIndex, int pageSize, RestFulResult restFulResult,
				Class<E> clazz, IFillCallback fillCallback) {
			try {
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
		 * The after-fill hook runs only on a non-empty list, so an empty page skips it.
		 */
		public PageResponse<E> fillPageResponseAfterFillRecords(int pageIndex, int pageSize,
				RestFulResult restFulResult, Class<E> clazz, IFillCallback fillCallback,
				IAfterFillCallback afterFillCallback) {
			try {
				List<E> records = fillList(restFulResult, clazz, fillCallback);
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

		public PageResponse<E> fillPageResponseAfterFillRecords(int pageIndex, int pageSize,
				RestFulResult restFulResult, Class<E> clazz, IAfterFillCallback afterFillCallback) {
			try {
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

	/**
	 * Static, so it works only from the RestFulResult or JsonWapper passed in and needs no service
	 * instance.
	 */
	public static class FillAggHandler<E> {

		/**
		 * Reads aggregations.<aggPath>.value; a missing aggregation or null value returns null,
		 * and a node that is not a Map fails the cast with ClassCastException.
		 */
		public static <E> E getAggregationsValue(RestFulResult restFulResult, Class<E> clazz, String aggPath) {
			try {
				E e = null;
				JsonWapper resultWapper = restFulResult.getJsonWapper();
				java.util.Map map = (java.util.Map) resultWapper.get("aggregations", aggPath);
				if (null == map || Objects.isNull(map.get("value"))) {
					return e;
				}
				JsonWapper jsonWapper = new JsonWapper(map);
				e = jsonWapper.asObject(clazz, "value");
				return e;
			} catch (Exception ex) {
				throw ex;
			}
		}

	/**
	 * 提取aggregations数组bucket
	 *
	 * @param restFulResult
	 * @return
	 */
	public static <Map> List<Map> getBucketsList(RestFulResult restFulResult, String aggPath) {
		try {
			JsonWapper resultWapper = restFulResult.getJsonWapper();
			log.info(JSON.toJSONString(resultWapper));
			// Map here is the method's type variable, not java.util.Map; a missing or empty
			// buckets array yields a new empty list instead.
			List<Map> bucketsList = resultWapper
					.asList("aggregations", aggPath, "buckets").innerList;
			return org.apache.commons.collections.CollectionUtils.isEmpty(bucketsList) ? new ArrayList<Map>() : bucketsList;
		} catch (Exception ex) {
			throw ex;
		}
	}

		/**
		 * Same as getBucketsList, but the path starts at the given wrapper's root rather than
		 * under aggregations.
		 */
		public static <Map> List<Map> getAggBucketsList(JsonWapper jsonWapper, String aggPath) {
			try {
				log.info(JSON.toJSONString(jsonWapper));
				List<Map> bucketsList = jsonWapper.asList(aggPath, "buckets").innerList;
				return CollectionUtils.isEmpty(bucketsList) ? new ArrayList<>() : bucketsList;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * Static counterpart of the outer getHitsList, which a static class cannot call.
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

		/**
		 * Each hit's _source is kept as a raw map without class conversion; a hit lacking _source
		 * adds null.
		 */
		public static List<java.util.Map> fillSourceList(JsonWapper jsonWapper) {
			try {
				List<java.util.Map> records = new ArrayList<>();
				List<Object> hitsList = getHitsList(jsonWapper);
				if (CollectionUtils.isNotEmpty(hitsList)) {
					for (Object data : hitsList) {
						JsonWapper jw = new JsonWapper(data);
						java.util.Map e = (java.util.Map) jw.getInnerMap().get("_source");
						records.add(e);
					}
					log.info("FillHandler fillList {}", JSON.toJSONString(records));
				}
				return records;
			} catch (Exception ex) {
				throw ex;
			}
		}

	}

}
