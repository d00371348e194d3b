/*
 * Manages Jest clients for an Elasticsearch cluster and wraps search, analyze, count,
 * delete-by-query, bulk update, and index and alias administration. Spring calls
 * afterPropertiesSet, which builds default read and write clients for the configured address.
 * Methods that take an address use those defaults when it is blank; otherwise they lazily build
 * and cache a client per address in two synchronized-access maps. Index and alias administration
 * goes through plain RestTemplate HTTP calls against the configured address only. Time-partitioned
 * data is grouped into indexes named index-yyyyMM or index-yyyyMMdd, and range helpers list those
 * names as comma-joined strings for multi-index queries.
 */
package com.garneno.wotu.ex.es.manage;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Maps;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.ex.es.SearchExAction;
import com.garneno.wotu.ex.es.config.EsDayIndexTime;
import com.garneno.wotu.ex.es.config.EsIndexTime;
import com.garneno.wotu.ex.es.config.EsProperties;
import com.garneno.wotu.ex.es.util.CommitToESUtil;
import com.alibaba.cola.dto.SingleResponse;

import io.searchbox.client.JestClient;
import io.searchbox.client.JestClientFactory;
import io.searchbox.client.config.HttpClientConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.assertj.core.util.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * es 连接管理
 * 使用hutool/guava/apache现成工具
 */
public class EsManager implements InitializingBean {
	/**
	 * Shared with every SearchExAction built here, so the action's own logging goes to this
	 * class's logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(EsManager.class);

	/**
	 * Supplies the default address, the connect and read timeouts and the pool size; every client
	 * built in this class takes all three from here.
	 */
	@Autowired
	private EsProperties esProperties;
	
	/**
	 * Used only during initialisation; per-address clients each get a fresh factory of their own.
	 */
	private JestClientFactory factory;
	/**
	 * Default client for reads; stays null until afterPropertiesSet has run.
	 */
	private JestClient readJestClient;
	/**
	 * Default client for writes, and the only client the monthly and daily push methods use,
	 * whatever address other calls have been given.
	 */
	private JestClient writeJestClient;
	/**
	 * Cache keyed by the exact address string, seeded with the configured address at init. Passing
	 * that same address explicitly therefore returns the default client rather than a new one.
	 */
	private Map<String,JestClient> readJestClientMap = new HashMap<>();
	/**
	 * Write-side twin of the read cache, so each address gets distinct read and write client
	 * objects.
	 */
	private Map<String,JestClient> writeJestClientMap = new HashMap<>();
	public static final Integer MAX_RESULT_WINDOW=100000;
	/**
	 * With PAGE_SIZE, this is the default used by the short search overloads: the first page of
	 * 1000 hits.
	 */
	public static final Integer PAGE_INDEX=1;
	public static final Integer PAGE_SIZE=1000;
	public static final String HTIS="hits";
	public static final String TOTAL="total";
	public static final String VALUE="value";

	/**获取RestFulResult结果集
	 * @param index  索引
	 * @param builder  查询条件构造
	 * @return
	 */
	public RestFulResult requestSearch(String index, ActionBuilder builder){
		// A null address routes to the default read client.
		return requestSearch(index,null,PAGE_INDEX,PAGE_SIZE,builder);
	}

	/**获取RestFulResult结果集
	 * @param index 索引
	 * @param address es地址
	 * @param builder  查询条件构造
	 * */
	public RestFulResult requestSearch(String index,String address,ActionBuilder builder){
		return requestSearch(index,address,PAGE_INDEX,PAGE_SIZE,builder);
	}

	/**获取RestFulResult结果集
	 * @param index     索引
	 * @param address es地址
	 * @param pageIndex 页码
	 * @param pageSize  页大小
	 * @param builder   查询条件构造
	 */
	public RestFulResult requestSearch(String index, String address, Integer pageIndex, Integer pageSize, ActionBuilder builder) {
		// A fresh action per call keeps the mutable size, from and index fields out of shared
		// state. The page index is 1-based, so page 3 of size 1000 gives from = 2000.
		SearchExAction action = new SearchExAction(log);
		//页大小
		action.size = pageSize;
		//分页，计算偏移量
		action.from = (pageIndex - 1) * pageSize;
		//索引
		action.index=index;
		//查询条件构造
		builder.buildActionQuery(action);
		// Stays null when an IOException is caught, so callers must null-check the result; other
		// exceptions propagate unchanged.
		RestFulResult restFulResult=null;
		try {
			//读取客户端
			JestClient readJestClient=this.readJestClient;
			// For a blank address, the address is filled in only so the log line is complete; the
			// default client is used. Any other address goes through the cached per-address
			// lookup.
			if(StringUtils.isBlank(address)){
				address=esProperties.getAddress();
			}else {
				readJestClient=getReadJestClient(address);
			}

			// These log lines are only a trace of the request; the actual call is built inside
			// action.search.
			log.info("url {}", address +"/"+ action.index + "/_search?ignore_unavailable=true");
			log.info("query {}", StrUtil.replace(action.build().toString(), "\r\n", ""));
			restFulResult = action.search(readJestClient);
		} catch (IOException e) {
			log.error("es查询数据异常!", e);
		}
		return restFulResult;
	}

	/**分析字段
	 * @param index  索引
	 * @param field  字段
	 * @param text  文本
	 * @return
	 */
	public RestFulResult analyzeField(String index,String field,String text){
		// A null address means the default read client.
		return analyzeField(index,null,field,text);
	}

	/**
	 * 分析字段
	 * @param index 索引
	 * @param address es地址
	 * @param field 字段
	 * @param text 分析文本
	 * @return
	 */
	public RestFulResult analyzeField(String index,String address,String field,String text){
		// Only the index is set; size and from are left at the action's defaults because _analyze
		// does not page.
		SearchExAction action = new SearchExAction(log);
		//索引
		action.index=index;
		RestFulResult restFulResult=null;
		try {
			//读取客户端
			JestClient readJestClient=this.readJestClient;
			if(StringUtils.isBlank(address)){
				address=esProperties.getAddress();
			}else {
				readJestClient=getReadJestClient(address);
			}
			// Request body for _analyze, naming the analyzed field and the text to tokenise.
			JsonWapper jw = new JsonWapper().set("field", field).set("text", text);
			log.info("url {}",  address +"/"+ action.index + "/_analyze");
			log.info("query {}", StrUtil.replace(jw.toString(), "\r\n", ""));
			restFulResult=action.analyzeField(readJestClient,jw);
		} catch (IOException e) {
			log.error("es analyzeField数据异常!", e);
		}
		return restFulResult;
	}

	/**
	 * 统计查询
	 * @param index
	 * @param jw
	 * @return
	 */
	public RestFulResult count(String index, JsonWapper jw){
		// Note that the argument order flips here: the address comes first in the full overload.
		return count(null,index,jw);
	}

	/**
	 * 统计查询
	 * @param address es地址
	 * @param index 索引
	 * @param jw 查询条件，例如
	 *           {"range":{"lastModifyTime":{"gte":"2020-08-03 12:20:30Z","lte":"2020-08-03 12:21:15Z"}}}
	 * @return
	 */
	public RestFulResult count(String address,String index, JsonWapper jw){
		SearchExAction action = new SearchExAction(log);
		//索引
		action.index=index;
		RestFulResult restFulResult=null;
		try {
			//读取客户端
			JestClient readJestClient=this.readJestClient;
			if(StringUtils.isBlank(address)){
				address=esProperties.getAddress();
			}else {
				readJestClient=getReadJestClient(address);
			}
			log.info("url {}", address +"/"+ action.index + "/_count");
			// A null query body is allowed; only the log line is guarded, and the body is passed
			// on as is.
			if(Objects.nonNull(jw)){
				log.info("query {}", StrUtil.replace(jw.toString(), "\r\n", ""));
			}
			restFulResult = action.count(readJestClient,jw);
		} catch (IOException e) {
			log.error("es count异常!", e);
		}
		return restFulResult;
	}

	/**
	 * 根据条件删除
	 * @param index
	 * @param rangeJw {"range":{"lastModifyTime":{"gte":"2020-08-03 12:20:30","lte":"2020-08-03 12:21:15"}}}
	 * @return
	 */
	public long deleteByQuery(String index, JsonWapper rangeJw){
		// Delegates with no address, so the default write client is used.
		return deleteByQuery(null,index,rangeJw);
	}

	/**
	 * 根据条件删除
	 * @param address
	 * @param index
	 * @param rangeJw {"range":{"lastModifyTime":{"gte":"2020-08-03 12:20:30","lte":"2020-08-03 12:21:15"}}}
	 * @return
	 */
	public long deleteByQuery(String address, String index, JsonWapper rangeJw){
		// Returns 0 both when nothing matched and when any exception was caught, so 0 alone does
		// not prove success.
		long deletedCount=0;
		try {

			JestClient writeJestClient=this.writeJestClient;
			// A blank address keeps the default write client.
			if(StringUtils.isNotBlank(address)){
				writeJestClient=getWriteJestClient(address);
			}
			deletedCount=CommitToESUtil.deleteToES(writeJestClient,index,rangeJw);
		} catch (Exception e) {
			log.error("es deleteByQuery异常!", e);
		}
		return deletedCount;
	}

	/**
	 * 查询
	 */
	public interface Wrapper {
		/**
		 * Callback that hands back a finished JsonWapper query body.
		 */
		JsonWapper buildWrapper();
	}

	/**
	 * 查询条件构造
	 */
	public interface ActionBuilder {
		/**
		 * buildActionQuery
		 */
		void buildActionQuery(SearchExAction action);
	}
	
	/**
	 * Spring runs this once after esProperties is injected; the clients and the seeded caches
	 * exist only afterwards.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		// IgnoreNonFieldGetter limits the logged JSON to getters that are backed by fields.
		log.info("ElasticSearch inited EsProperties: {}", JSON.toJSONString(esProperties,SerializerFeature.IgnoreNonFieldGetter));
		factory = new JestClientFactory();
		// The pool is multi-threaded and capped at http.maxConn total connections; the timeouts
		// come from the same properties as the per-address clients.
		factory.setHttpClientConfig(new HttpClientConfig.Builder(esProperties.getAddress())
			.connTimeout(esProperties.getConnTimeout()).readTimeout(esProperties.getReadTimeout()).multiThreaded(true)
			.maxTotalConnection(esProperties.getHttp().getMaxConn()).build());
		readJestClient = factory.getObject();
		writeJestClient = factory.getObject();
		// Seeding both caches means a later explicit call with the configured address reuses these
		// defaults.
		readJestClientMap.put(esProperties.getAddress(), readJestClient);
		writeJestClientMap.put(esProperties.getAddress(), writeJestClient);
	}

	/**
	 * Synchronized so that the check-then-put on the plain HashMap is atomic: two threads asking
	 * for a new address get one client. The lock is this instance, shared with getWriteJestClient.
	 * Cached clients are never removed.
	 */
	private synchronized JestClient getReadJestClient(String address) {
		JestClient readJestClient=readJestClientMap.get(address);
		if(Objects.isNull(readJestClient)){
			JestClientFactory factory = new JestClientFactory();
			factory.setHttpClientConfig(new HttpClientConfig.Builder(address)
				.connTimeout(esProperties.getConnTimeout()).readTimeout(esProperties.getReadTimeout()).multiThreaded(true)
				.maxTotalConnection(esProperties.getHttp().getMaxConn()).build());
				JestClient client = factory.getObject();
			readJestClient=client;
			readJestClientMap.put(address, readJestClient);
		}
		return readJestClient;
	}
	/**
	 * Same lazy, locked build as the read lookup, but stored in the write map, so read and write
	 * clients for an address never coincide.
	 */
	private synchronized JestClient getWriteJestClient(String address) {
		JestClient writeJestClient=writeJestClientMap.get(address);
		if(Objects.isNull(writeJestClient)){
			JestClientFactory factory = new JestClientFactory();
			factory.setHttpClientConfig(new HttpClientConfig.Builder(address)
				.connTimeout(esProperties.getConnTimeout()).readTimeout(esProperties.getReadTimeout()).multiThreaded(true)
				.maxTotalConnection(esProperties.getHttp().getMaxConn()).build());
			JestClient client = factory.getObject();
			writeJestClient=client;
			writeJestClientMap.put(address, writeJestClient);
		}
		return writeJestClient;
	}

	/**
	 * 查询远程索引是否存在
	 * @return
	 */
	public boolean existIndex(RestTemplate restTemplate, String indexName) {
		// Sends a HEAD request to address/indexName. Any RestClientException counts as "absent",
		// which includes a 404 but also an unreachable cluster. A null template is replaced by a
		// new one.
		try {
			if(Objects.isNull(restTemplate)){
				restTemplate = new RestTemplate();
			}
			restTemplate.headForHeaders(esProperties.getAddress()+"/"+indexName);
		} catch (RestClientException e) {
			log.error("索引不存在开始创建{}",indexName);
			return false;
		}
		log.info("索引已存在{}",indexName);
		return true;
	}

	/**绑定现有索引别名
	 * @param indexName
	 * @param alias
	 */
	public boolean bindAliasIndex(String indexName,String alias){
		// Sends a PUT with no body to address/index/_alias/alias; a blank name or alias returns
		// false without any request.
		RestTemplate restTemplate = new RestTemplate();
		if(StringUtils.isBlank(indexName) || StringUtils.isBlank(alias)){
			return false;
		}
		try {
			restTemplate.put(esProperties.getAddress()+"/"+indexName+"/_alias/"+alias,null);
			log.info("索引名:{} 别名:{} 设置成功",indexName,alias);
			return true;
		} catch (RestClientException e) {
			log.error(StrUtil.format("索引名:{} 别名:{} 设置失败 {}",indexName,alias),e);
			return false;
		}
	}

	/**注销现有索引别名
	 * @param indexName
	 * @param alias
	 */
	public boolean unbindAliasIndex(String indexName,String alias){
		RestTemplate restTemplate = new RestTemplate();
		if(StringUtils.isBlank(indexName) || StringUtils.isBlank(alias)){
			return false;
		}
		try {
			// Sends a DELETE to the same alias path; any RestClientException, such as for an
			// unknown alias, gives false.
			restTemplate.delete(esProperties.getAddress()+"/"+indexName+"/_alias/"+alias);
			log.info("索引名:{} 别名:{} 解绑成功",indexName,alias);
			return true;
		} catch (RestClientException e) {
			log.error(StrUtil.format("索引名:{} 别名:{} 解绑失败 {}",indexName,alias),e);
			return false;
		}
	}

	/**
	 * 创建远程索引
	 * @param restTemplate
	 * @param indexName
	 * @return
	 */
	public boolean createIndex(RestTemplate restTemplate, String indexName, String alias) {
		// Sends a PUT of the index with no body, so the cluster applies its default settings, then
		// optionally binds the alias. If the alias call fails after the index PUT succeeded, the
		// method still returns false.
		if(Objects.isNull(restTemplate)){
			restTemplate = new RestTemplate();
		}
		if(StringUtils.isEmpty(indexName)) {
			return false;
		}
		try {
			restTemplate.put(esProperties.getAddress()+"/"+indexName,null);
			if(StringUtils.isNotEmpty(alias)){
				restTemplate.put(esProperties.getAddress()+"/"+indexName+"/_alias/"+alias,null);
			}
			log.info("索引成功了{},{}",indexName,alias);
			return true;
		} catch (RestClientException e) {
			log.error("创建es索引失败{}",e.getMessage(),e);
			return false;
		}
	}

	/**
	 * 无后缀单一索引刷新
	 * @param index
	 * @param list
	 * @return
	 */
	public boolean updateToESNoSuffix(String index, List<?> list){
		// A null address means the default write client.
		return updateToESNoSuffix(index,null,list);
	}

	/**
	刷新ES数据
	 * @param index  索引
	 * @param address es地址
	 * @param list 数据
	 * @return
	 */
	public boolean updateToESNoSuffix(String index,String address, List<?>list){
		try {
			// Any failure is logged and gives false. An empty list is still handed to the commit
			// call.
			JestClient writeJestClient=this.writeJestClient;
			if(StringUtils.isNotBlank(address)){
				writeJestClient=getWriteJestClient(address);
			}
			// The list is copied into a List<Object> to fit the commit signature. A null list
			// makes addAll throw, which the catch turns into false.
			List<Object>targetList= Lists.newArrayList();
			targetList.addAll(list);
			CommitToESUtil.updateToES(writeJestClient,index,targetList);
		}catch (Exception e){
			log.error("更新es发现严重异常updateToES",e);
			return false;
		}
		return true;
	}
	
	/**
	 * 获取JestClient
	 */
	public JestClient getReadJestClient() {
		// Returns the default read client, which is null if called before afterPropertiesSet.
		return readJestClient;
	}
	/**
	 * 获取JestClient
	 */
	public JestClient getWriteJestClient() {
		// Returns the default write client, with the same null-before-init rule.
		return writeJestClient;
	}


	/**
	 * 创建索引-自定义格式-月
	 * @param index
	 * @return Boolean
	 */
	public SingleResponse<Boolean> createIndexByMonth(String index) {
		// Ensures that this month's and next month's indexes exist, each aliased to the bare index
		// name. plusMonths carries December into January of the next year. The data holds the
		// result of the last creation attempted, and stays null when both indexes already existed.
		log.info("createIndexByMonthesAddress:{}",esProperties.getAddress());
		// 当前月与下个月
		String currentMonth = DateTimeFormatter.ofPattern("yyyyMM").format(LocalDate.now());
		String nextMonth = DateTimeFormatter.ofPattern("yyyyMM").format(LocalDate.now().plusMonths(1));
		// 定义索引名称
		String currentMonthIndexName = index + "-" + currentMonth;
		String nextMonthIndexName = index + "-" + nextMonth;
		// 创建索引
		RestTemplate restTemplate = new RestTemplate();
		SingleResponse<Boolean> result = new SingleResponse<>();
		if (!existIndex(restTemplate, currentMonthIndexName)) {
			boolean flag = createIndex(restTemplate, currentMonthIndexName, index);
			result.setData(flag);
		}
		if (!existIndex(restTemplate, nextMonthIndexName)) {
			boolean flag = createIndex(restTemplate, nextMonthIndexName, index);
			result.setData(flag);
		}
		return result;
	}

	/**
	 * 按月从起始月份到当前月份创建索引
	 * @param startMonth yyyy-MM
	 */
	public SingleResponse<String> createIndexByMonth(String index, String startMonth) {
		// Covers every month from startMonth (yyyy-MM) up to today's month inclusive. The response
		// lists only the names created by this call, comma-joined; names that already existed or
		// failed to be created are left out.
		log.info("根据起始月份初始化索引 esAddress:{}",esProperties.getAddress());
		String endTime = DateUtil.today();
		String multipleIndex = getStartMonthMultipleIndex(index, startMonth, endTime);
		StringBuffer  sb=new StringBuffer ();
		if(StringUtils.isNotBlank(multipleIndex)){
			String[] currentMonthIndexNames = multipleIndex.split(",");
			for (String currentMonthIndexName : currentMonthIndexNames) {
				// 创建索引
				RestTemplate restTemplate = new RestTemplate();
				if (!existIndex(restTemplate, currentMonthIndexName)) {
					boolean result = createIndex(restTemplate, currentMonthIndexName, index);
					if(result){
						// The separator goes in front of every name except the first, so there is
						// no trailing comma.
						sb.append(sb.length() > 0 ? "," : "").append(currentMonthIndexName);
					}
				}
			}
		}
		return SingleResponse.of(sb.toString());
	}

	/**
	 * Groups the list by month with getIndexForMonth, then commits each group to its own monthly
	 * index.
	 */
	public boolean updateToESForMonth(String index, List<?>list){
		Map<String, List<Object>>  dataMap=getIndexForMonth(index, list);
		log.info("本次要更新的数据esDataMap{}", JSON.toJSONString(dataMap));
		AtomicBoolean success = new AtomicBoolean(true);
		if(MapUtils.isNotEmpty(dataMap)){
			// Every group goes to the default write client. Each monthly index is committed on its
			// own, so one failing group does not stop the others, and any failure gives false. A
			// null map, from an empty list or a reflection error, sends nothing and returns true.
			dataMap.forEach((indexName,dataList) ->{
				try {
					CommitToESUtil.updateToES(writeJestClient,indexName,dataList);
				}catch (Exception e){
					log.error("updateToESForMonth 异常:{}",e);
					success.set(false);
				}
			});
		}
		return success.get();
	}

	/**
	 * 按EsIndexTime字段将数据分组到对应的月索引
	 * @param list
	 * @return
	 */
	public Map<String, List<Object>> getIndexForMonth(String index, List<?> list) {
		// A null or empty list gives null, which the push methods treat as nothing to send.
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		try {
			Map<String, List<Object>>  dataMap = Maps.newHashMap();
			for (Object obj : list) {
				if (Objects.isNull(obj)) {
					continue;
				}
				Date dateFieldValue = null;
				// getDeclaredFields sees only the object's own class, so an annotated field
				// inherited from a superclass is ignored.
				Field[] declaredFields = obj.getClass().getDeclaredFields();
				for (Field field : declaredFields) {
					// The first annotated field holding a Date or a String wins. A null or
					// other-typed value falls through to the next annotated field. A String must
					// match yyyy-MM-dd HH:mm:ss; otherwise hutool's parse throws, and that
					// exception is not the caught IllegalAccessException, so it escapes.
					if (field.isAnnotationPresent(EsIndexTime.class)) {
						field.setAccessible(true);
						Object value = field.get(obj);
						if (value instanceof Date) {
							dateFieldValue = (Date) value;
						} else if (value instanceof String) {
							dateFieldValue = DateUtil.parse((String) value,"yyyy-MM-dd HH:mm:ss").toJdkDate();
						} else {
							continue;
						}
						break;
					}
				}
				// 没有可用的时间字段时按当前时间归入索引
				if(Objects.isNull(dateFieldValue)){
					extractedForMonth(index, dataMap, obj, new Date());
				}else {
					extractedForMonth(index, dataMap, obj, dateFieldValue);
				}
			}
			return dataMap;
		} catch (IllegalAccessException e) {
			log.error("获取EsIndexTime时间异常", e);
			return null;
		}
	}

	private void extractedForMonth(String index, Map<String , List<Object>> dataMap, Object obj, Date value) {
		// Appends the six-digit year and month to the index with a dash, so every record from one
		// calendar month shares a key.
		String indexName = (index + "-" + DateUtil.format(value, "yyyyMM")).intern();
		if (Objects.nonNull(dataMap.get(indexName))) {
			dataMap.get(indexName).add(obj);
		} else {
			dataMap.put(indexName, Lists.newArrayList(obj));
		}
	}

	/**
	 * 扫表
	 * 根据时间匹配索引
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public String getMultipleIndex(String index, String startTime, String endTime) {
		// Either bound being null gives null. Both bounds are parsed as full date-times, and names
		// come back in TreeSet order, comma-joined; a start after the end gives an empty string.
		if (Objects.isNull(startTime) || Objects.isNull(endTime)) {
			return null;
		}
		Set<String>indexList = getMonthBetweenDate(index, DateUtil.parse(startTime,"yyyy-MM-dd HH:mm:ss").toJdkDate(), DateUtil.parse(endTime,"yyyy-MM-dd HH:mm:ss").toJdkDate());
		String multipleIndex = indexList.stream().collect(Collectors.joining(","));
		return multipleIndex;
	}

	/**
	 * 扫表
	 * 根据起始月份匹配索引
	 * @param startMonth yyyy-MM
	 * @param endTime yyyy-MM-dd
	 * @return
	 */
	public String getStartMonthMultipleIndex(String index, String startMonth, String endTime) {
		// startMonth is parsed as yyyy-MM, which lands on the first day of that month, and endTime
		// as a plain date.
		if (Objects.isNull(startMonth) || Objects.isNull(endTime)) {
			return null;
		}
		Set<String>indexList = getMonthBetweenDate(index,
				DateUtil.parse(startMonth,"yyyy-MM").toJdkDate(),
				DateUtil.parse(endTime,"yyyy-MM-dd").toJdkDate());
		String multipleIndex = indexList.stream().collect(Collectors.joining(","));
		return multipleIndex;
	}

	/**
	 * 根据当前时间生成当前月以及前两个月的索引名，用,分割
	 * @return
	 */
	public String recentlyTrimesterIndex(String index) {
		//当前日期
		Date curr=new Date();
		// Lists names newest first: the current month, then the two before it. offsetMonth crosses
		// year boundaries, so January yields January, December and November.
		StringBuilder sb = new StringBuilder();
		sb.append(index+"-"+DateUtil.format(curr, "yyyyMM")).append(",");
		sb.append(index+"-"+DateUtil.format(DateUtil.offsetMonth(curr,-1).toJdkDate(), "yyyyMM")).append(",");
		sb.append(index+"-"+DateUtil.format(DateUtil.offsetMonth(curr,-2).toJdkDate(), "yyyyMM"));
		return sb.toString();
	}

	/**
	 * 获取与该时间区间期间的所有索引
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Set<String> getMonthBetweenDate(String index, Date startDate, Date endDate) {
		// A TreeSet removes duplicates and sorts the names as strings; because they share a prefix
		// and a fixed-width yyyyMM suffix, that order is also chronological.
		Set<String> result = new TreeSet<>();
		Date curr = startDate;
		// Compares at month granularity, with the end month inclusive. A start on day 15 of month
		// M and an end on day 1 of month M+2 gives three names, M, M+1 and M+2. A start after the
		// end gives an empty set.
		while (DateUtil.compare(curr, endDate,"yyyyMM")<1) {
			result.add(index+"-"+DateUtil.format(curr, "yyyyMM"));
			curr= DateUtil.offsetMonth(curr,1).toJdkDate();
		}
		return result;
	}


	/**
	 * 创建索引-自定义格式-日
	 * @param index
	 * @return Boolean
	 */
	public SingleResponse<Boolean> createIndexByDay(String index) {
		// Ensures only today's index exists, aliased to the bare index name; the data stays null
		// when the index already existed.
		log.info("createIndexByDay esAddress:{}",esProperties.getAddress());
		// 当前日期
		String currentDay = DateTimeFormatter.ofPattern("yyyyMMdd").format(LocalDate.now());
		// 定义索引名称
		String currentDayIndexName = index + "-" + currentDay;
		// 创建索引
		RestTemplate restTemplate = new RestTemplate();
		SingleResponse<Boolean> result = new SingleResponse<>();
		if (!existIndex(restTemplate, currentDayIndexName)) {
			boolean flag = createIndex(restTemplate, currentDayIndexName, index);
			result.setData(flag);
		}
		return result;
	}

	/**
	 * 按天从起始日期到当前日期创建索引
	 * @param startDay yyyy-MM-dd
	 */
	public SingleResponse<String> createIndexByDay(String index, String startDay) {
		// Covers every day from startDay (yyyy-MM-dd) through today inclusive, and reports only
		// the indexes newly created.
		log.info("根据起始日初始化索引 esAddress:{}",esProperties.getAddress());
		String endTime = DateUtil.today();
		String multipleIndex = getStartDayMultipleIndex(index, startDay, endTime);
		StringBuffer  sb=new StringBuffer ();
		if(StringUtils.isNotBlank(multipleIndex)){
			String[] currentDayIndexNames = multipleIndex.split(",");
			for (String currentDayIndexName : currentDayIndexNames) {
				// 创建索引
				RestTemplate restTemplate = new RestTemplate();
				if (!existIndex(restTemplate, currentDayIndexName)) {
					boolean result = createIndex(restTemplate, currentDayIndexName, index);
					if(result){
						sb.append(sb.length() > 0 ? "," : "").append(currentDayIndexName);
					}
				}
			}
		}
		return SingleResponse.of(sb.toString());
	}

	/**
	 * 按天推送数据
	 * @param index
	 * @param list
	 * @return
	 */
	public boolean updateToESForDay(String index, List<?>list){
		// Groups the list by day with getIndexForDay, then commits each group to its own daily
		// index.
		Map<String, List<Object>>  dataMap = getIndexForDay(index, list);
		log.info("本次要更新的数据esDataMap{}", JSON.toJSONString(dataMap));
		AtomicBoolean success = new AtomicBoolean(true);
		if(MapUtils.isNotEmpty(dataMap)){
			// Same per-group rule as the monthly push: default write client, independent commits,
			// false if any group failed.
			dataMap.forEach((indexName,dataList) ->{
				try {
					CommitToESUtil.updateToES(writeJestClient,indexName,dataList);
				}catch (Exception e){
					log.error("updateToESForDay 异常:{}",e);
					success.set(false);
				}
			});
		}
		return success.get();
	}

	/**
	 * 按EsDayIndexTime字段将数据分组到对应的日索引
	 * @param list
	 * @return
	 */
	public Map<String, List<Object>> getIndexForDay(String index, List<?> list) {
		// Mirrors the monthly grouping, but reads the EsDayIndexTime annotation and keys by day.
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		try {
			Map<String, List<Object>>  dataMap = Maps.newHashMap();
			for (Object obj : list) {
				if (Objects.isNull(obj)) {
					continue;
				}
				Date dateFieldValue = null;
				Field[] declaredFields = obj.getClass().getDeclaredFields();
				for (Field field : declaredFields) {
					if (field.isAnnotationPresent(EsDayIndexTime.class)) {
						field.setAccessible(true);
						Object value = field.get(obj);
						if (value instanceof Date) {
							dateFieldValue = (Date) value;
						} else if (value instanceof String) {
							dateFieldValue = DateUtil.parse((String) value,"yyyy-MM-dd HH:mm:ss").toJdkDate();
						} else {
							continue;
						}
						break;
					}
				}
				// 没有可用的时间字段时按当前时间归入索引
				if(Objects.isNull(dateFieldValue)){
					extractedForDay(index, dataMap, obj, new Date());
				}else {
					extractedForDay(index, dataMap, obj, dateFieldValue);
				}
			}
			return dataMap;
		} catch (IllegalAccessException e) {
			log.error("获取EsIndexTime时间异常", e);
			return null;
		}
	}

	private void extractedForDay(String index, Map<String , List<Object>> dataMap, Object obj, Date value) {
		// An eight-digit yyyyMMdd suffix, so each calendar day gets its own group and index name.
		String indexName = (index + "-" + DateUtil.format(value, "yyyyMMdd")).intern();
		if (Objects.nonNull(dataMap.get(indexName))) {
			dataMap.get(indexName).add(obj);
		} else {
			dataMap.put(indexName, Lists.newArrayList(obj));
		}
	}

	/**
	 * 扫表
	 * 根据时间匹配索引
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public String getDayMultipleIndex(String index, String startTime, String endTime) {
		// Takes full date-time bounds; time of day is ignored by the day walk, so any two moments
		// on consecutive days give two names.
		if (Objects.isNull(startTime) || Objects.isNull(endTime)) {
			return null;
		}
		Set<String>indexList = getDayBetweenDate(index, DateUtil.parse(startTime,"yyyy-MM-dd HH:mm:ss").toJdkDate(), DateUtil.parse(endTime,"yyyy-MM-dd HH:mm:ss").toJdkDate());
		String multipleIndex = indexList.stream().collect(Collectors.joining(","));
		return multipleIndex;
	}


	/**
	 * 扫表
	 * 根据起始日期匹配索引
	 * @param startDay yyyy-MM-dd
	 * @param endTime yyyy-MM-dd
	 * @return
	 */
	public String getStartDayMultipleIndex(String index, String startDay, String endTime) {
		// Both bounds are parsed as plain dates.
		if (Objects.isNull(startDay) || Objects.isNull(endTime)) {
			return null;
		}
		Set<String>indexList = getDayBetweenDate(index,
				DateUtil.parse(startDay,"yyyy-MM-dd").toJdkDate(),
				DateUtil.parse(endTime,"yyyy-MM-dd").toJdkDate());
		String multipleIndex = indexList.stream().collect(Collectors.joining(","));
		return multipleIndex;
	}

	/**
	 * 获取与该时间区间期间的所有索引
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Set<String> getDayBetweenDate(String index, Date startDate, Date endDate) {
		Set<String> result = new TreeSet<>();
		Date curr = startDate;
		// Compares at day granularity with the end day inclusive: a start at 23:00 on day D and an
		// end at 01:00 on day D+1 gives two names. A start after the end gives an empty set.
		while (DateUtil.compare(curr, endDate,"yyyy-MM-dd")<1) {
			result.add(index+"-"+DateUtil.format(curr, "yyyyMMdd"));
			curr= DateUtil.offsetDay(curr,1).toJdkDate();
		}
		return result;
	}
}
