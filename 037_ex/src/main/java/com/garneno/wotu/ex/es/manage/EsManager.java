/*
 * Wraps Elasticsearch access in two ways: Jest clients for search, analyze, count, delete-by-query
 * and bulk updates, and plain HTTP calls through RestTemplate to check, create and alias indices.
 * It also names time-partitioned indices as "<index>-yyyyMM" or "<index>-yyyyMMdd". Spring calls
 * afterPropertiesSet after injection, and that call builds the default read and write clients for
 * the configured address and seeds two per-address caches, so the Jest-based methods depend on it
 * having run. Methods given an address reuse or lazily create a client for it, while the
 * index-management calls always target the configured address. Most failures are logged and
 * returned as null, false or zero rather than thrown.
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
import com.garneno.wotu.es.base.config.EsIndexTime;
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
import java.util.Collections;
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
 * The afterPropertiesSet callback runs only when this class is managed as a Spring bean; until
 * then the default clients are null.
 */
public class EsManager implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(EsManager.class);

    /**
     * Supplies the address, timeouts and maximum connection count used for every Jest client built
     * here, including those made later for other addresses.
     */
    @Autowired
    private EsProperties esProperties;

    /**
     * Factory configured once in afterPropertiesSet for the default address; per-address clients
     * get their own factories instead.
     */
    private JestClientFactory factory;
    /**
     * Default clients used whenever a method is called with a blank or absent address; both come
     * from the same factory configuration.
     */
    private JestClient readJestClient;
    private JestClient writeJestClient;
    /**
     * Caches keyed by the exact address string, so two spellings of one host (for example with and
     * without a trailing slash) produce two separate clients.
     */
    private Map<String, JestClient> readJestClientMap = Collections.synchronizedMap(new HashMap<>());
    private Map<String, JestClient> writeJestClientMap = Collections.synchronizedMap(new HashMap<>());
    public final static Integer MAX_RESULT_WINDOW = 100000;
    /**
     * Defaults for the short requestSearch overloads: page 1 of 1000, so they return at most the
     * first 1000 hits.
     */
    public static final Integer PAGE_INDEX = 1;
    public static final Integer PAGE_SIZE = 1000;
    public final static String HTIS = "hits";
    public final static String TOTAL = "total";

    /**
     * Uses the default read client and the default page.
     */
    public RestFulResult requestSearch(String index, String type, ActionBuilder builder) {
        return requestSearch(index, type, null, PAGE_INDEX, PAGE_SIZE, builder);
    }
    
    public RestFulResult requestSearch(String index, String type, String address, ActionBuilder builder) {
        return requestSearch(index, type, address, PAGE_INDEX, PAGE_SIZE, builder);
    }

    /**
     * Converts the 1-based page into an offset, for example pageIndex 3 with pageSize 20 gives
     * from 40; both must be non-null because they are unboxed.
     */
    public RestFulResult requestSearch(String index, String type, String address, Integer pageIndex, Integer pageSize, ActionBuilder builder) {
        SearchExAction action = new SearchExAction(log);
        action.type = type;
        action.size = pageSize;
        action.from = (pageIndex - 1) * pageSize;
        action.index = index;
        // 构建参数
        builder.buildActionQuery(action);
        RestFulResult restFulResult = null;
        try {
            // A local copy of the client, so a per-address client never replaces the shared
            // default; a blank address only changes the URL that is logged.
            JestClient readJestClient = this.readJestClient;
            if (StringUtils.isBlank(address)) {
                address = this.esProperties.getAddress();
            } else {
                readJestClient = getReadJestClient(address);
            }
            // Both branches run the same search with the same action; the type only changes the
            // URL text written to the log.
            if (StringUtils.isNotBlank(type)) {
                log.info("url {}", address + "/" + action.index + "/" + action.type + "/_search?ignore_unavailable=true");
                log.info("query {}", StrUtil.replace(action.build().toString(), "\r\n", ""));
                restFulResult = action.search(readJestClient);
            } else {
                log.info("url {}", address + "/" + action.index + "/_search?ignore_unavailable=true");
                log.info("query {}", StrUtil.replace(action.build().toString(), "\r\n", ""));
                restFulResult = action.search(readJestClient);
            }
        } catch (IOException e) {
            log.error("es查询数据异常!", e);
        }
        return restFulResult;
    }

    /**
     * Analyzes the text against the given index through the default read client.
     */
    public RestFulResult analyzeField(String index, String field, String text) {
    	return analyzeField(index, null, field, text);
    }
    
    public RestFulResult analyzeField(String index, String address, String field, String text) {
        SearchExAction action = new SearchExAction(log);
        // 设置索引
        action.index = index;
        RestFulResult restFulResult = null;
        try {
            JestClient readJestClient = this.readJestClient;
            if (StringUtils.isBlank(address)) {
                address = this.esProperties.getAddress();
            } else {
                readJestClient = getReadJestClient(address);
            }
            // The request body has two keys, field and text; the logged URL points at the index's
            // _analyze endpoint.
            JsonWapper jw = new JsonWapper().set("field", field).set("text", text);
            log.info("url {}", address + "/" + action.index + "/_analyze");
            log.info("query {}", StrUtil.replace(jw.toString(), "\r\n", ""));
            restFulResult = action.analyzeField(readJestClient, jw);
        } catch (IOException e) {
            log.error("es analyzeField数据异常!", e);
        }
        return restFulResult;
    }
    
    /**
     * Note the argument order: the address comes first here, unlike requestSearch.
     */
    public RestFulResult count(String index, String type, JsonWapper jw) {
    	return count(null, index, type, jw);
    }

    public RestFulResult count(String address, String index, String type,JsonWapper jw) {
        SearchExAction action = new SearchExAction(log);
        action.index = index;
        action.type = type;
        RestFulResult restFulResult = null;
        try {
            JestClient readJestClient = this.readJestClient;
            if (StringUtils.isBlank(address)) {
                address = this.esProperties.getAddress();
            } else {
                readJestClient = getReadJestClient(address);
            }
            // With a null type the logged URL contains the literal text "null", because of string
            // concatenation.
            log.info("url {}", address + "/" + action.index + "/" + action.type + "/_count");
            // A null body is allowed; it is only skipped in logging and is still passed on to
            // action.count.
            if (Objects.nonNull(jw)) {
                log.info("query {}", StrUtil.replace(jw.toString(), "\r\n", ""));
            }
            restFulResult = action.count(readJestClient, jw);
        } catch (IOException e) {
            log.error("es count异常!", e);
        }
        return restFulResult;
    }
    
    /**
     * Deletes through the default write client.
     */
    public long deleteByQuery(String index, String type, JsonWapper jw) {
    	return deleteByQuery(null, index, type, jw);
    }

    /**
     * Returns the count reported by CommitToESUtil. Any exception is logged and 0 is returned, so
     * 0 can mean either nothing matched or the call failed.
     */
    public long deleteByQuery(String address, String index, String type, JsonWapper jw) {
        long deletedCount = 0;
        try {
        	JestClient writeJestClient = this.writeJestClient;
        	if(StringUtils.isNotBlank(address)) {
        		writeJestClient = getWriteJestClient(address);
        	}
        	deletedCount = CommitToESUtil.deleteToES(writeJestClient, index, type, jw);
        } catch (Exception e) {
            log.error("es deleteByQuery异常!", e);
        }
        return deletedCount;
    }

    /**
     * Must run before any Jest-based method, because the default clients and the seeded cache
     * entries are created only here.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        log.info("ElasticSearch inited EsProperties: {}", JSON.toJSONString(this.esProperties, SerializerFeature.IgnoreNonFieldGetter));
        this.factory = new JestClientFactory();
        // Multi-threaded mode with a pooled connection limit lets the same client be used from
        // concurrent callers.
        factory.setHttpClientConfig(
                new HttpClientConfig
                .Builder(this.esProperties.getAddress())
                .connTimeout(this.esProperties.getConnTimeout())
                .readTimeout(this.esProperties.getReadTimeout())
                .multiThreaded(true)
                .maxTotalConnection(this.esProperties.getHttp().getMaxConn())
                .build()
        );
        // 由JestClientFactory工厂对象所配置的ElasticSearch配置信息在创建JestClient接口的实例化对象
        this.readJestClient = this.factory.getObject();
        // The write client is requested separately from the same factory, so reads and writes
        // share configuration but are held as two references.
        this.writeJestClient = this.factory.getObject();
        // Seeding both caches means that passing the configured address string explicitly reuses
        // the default clients instead of building new ones.
        this.readJestClientMap.put(this.esProperties.getAddress(), this.readJestClient);
        this.writeJestClientMap.put(this.esProperties.getAddress(), this.writeJestClient);
    }

    /**
     * Double-checked lookup. The unsynchronized get avoids locking on a cache hit, and the second
     * get inside the lock stops two threads from each building a client for the same new address.
     * Cached clients stay for the life of this object, because no method here removes or closes
     * them.
     */
    public JestClient getReadJestClient(String address) {
        JestClient readJestClient = readJestClientMap.get(address);
        if (Objects.isNull(readJestClient)) {
            synchronized (readJestClientMap) {
                readJestClient = readJestClientMap.get(address);
                if (Objects.isNull(readJestClient)) {
                    JestClientFactory factory = new JestClientFactory();
                    factory.setHttpClientConfig(
                            new HttpClientConfig
                                    .Builder(address)
                                    .connTimeout(this.esProperties.getConnTimeout())
                                    .readTimeout(this.esProperties.getReadTimeout())
                                    .multiThreaded(true)
                                    .maxTotalConnection(this.esProperties.getHttp().getMaxConn())
                                    .build()
                    );
                    readJestClient = factory.getObject();
                    readJestClientMap.put(address, readJestClient);
                }
            }
        }
        return readJestClient;
    }

    /**
     * Same lazy, locked creation as getReadJestClient, but kept in the separate write cache, so
     * one address can hold both a read client and a write client.
     */
    public JestClient getWriteJestClient(String address) {
        JestClient writeJestClient = writeJestClientMap.get(address);
        if (Objects.isNull(writeJestClient)) {
            synchronized (writeJestClientMap) {
                writeJestClient = writeJestClientMap.get(address);
                if (Objects.isNull(writeJestClient)) {
                    JestClientFactory factory = new JestClientFactory();
                    factory.setHttpClientConfig(
                            new HttpClientConfig
                                    .Builder(address)
                                    .connTimeout(this.esProperties.getConnTimeout())
                                    .readTimeout(this.esProperties.getReadTimeout())
                                    .multiThreaded(true)
                                    .maxTotalConnection(this.esProperties.getHttp().getMaxConn())
                                    .build()
                    );
                    writeJestClient = factory.getObject();
                    writeJestClientMap.put(address, writeJestClient);
                }
            }
        }
        return writeJestClient;
    }

    /**
     * 校验索引是否存在
     *
     * @param restTemplate
     * @param indexName
     * @return
     */
    public boolean existIndex(RestTemplate restTemplate, String indexName) {
        try {
            if (Objects.isNull(restTemplate)) {
                restTemplate = new RestTemplate();
            }
            restTemplate.headForHeaders(esProperties.getAddress() + "/" + indexName);
        } catch (RestClientException e) {
            log.error("索引不存在开始创建{}", indexName);
            return false;
        }
        log.info("索引已存在{}", indexName);
        return true;
    }

    /**
     * 绑定自建索引到别名
     *
     * @param indexName
     * @param alias
     * @return
     */
    public boolean bindAliasIndex(String indexName, String alias) {
        RestTemplate restTemplate = new RestTemplate();
        if (StringUtils.isBlank(indexName) || StringUtils.isBlank(alias)) {
            return false;
        }
        try {
            restTemplate.put(esProperties.getAddress() + "/" + indexName + "/_alias/" + alias, null);
            log.info("索引名:{} 别名:{} 设置成功", indexName, alias);
            return true;
        } catch (RestClientException e) {
            log.error(StrUtil.format("索引名:{} 别名:{} 设置失败 {}", indexName, alias, e.getMessage()), e);
            return false;
        }
    }

    /**
     * 解绑自建索引到别名
     *
     * @param indexName
     * @param alias
     * @return
     */
    public boolean unbindAliasIndex(String indexName, String alias) {
        RestTemplate restTemplate = new RestTemplate();
        if (StringUtils.isBlank(indexName) || StringUtils.isBlank(alias)) {
            return false;
        }
        try {
            restTemplate.delete(esProperties.getAddress() + "/" + indexName + "/_alias/" + alias);
            log.info("索引名:{} 别名:{} 解绑成功", indexName, alias);
            return true;
        } catch (RestClientException e) {
            log.error(StrUtil.format("索引名:{} 别名:{} 解绑失败 {}", indexName, alias), e);
            return false;
        }
    }

    /**
     * 创建索引
     *
     * @param restTemplate
     * @param indexName
     * @param alias
     * @return
     */
    public boolean createIndex(RestTemplate restTemplate, String indexName, String alias) {
        if (Objects.isNull(restTemplate)) {
            restTemplate = new RestTemplate();
        }
        if (StringUtils.isEmpty(indexName)) {
            return false;
        }
        try {
            // If this PUT succeeds but the alias PUT then fails, the method returns false even
            // though the index now exists.
            restTemplate.put(esProperties.getAddress() + "/" + indexName, null);
            if (StringUtils.isNotEmpty(alias)) {
                //这里还需要给个索引alias 或者后期手工处理
                restTemplate.put(esProperties.getAddress() + "/" + indexName + "/_alias/" + alias, null);
            }
            log.info("索引成功了{},{}", indexName, alias);
            return true;
        } catch (RestClientException e) {
            log.error("创建es索引失败{}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * 更新到ES 仅限索引没有带后缀 (后缀只可能是日期yyyyMMdd,yyyyMM等)
     *
     * @param index 索引不带后缀
     * @param type
     * @param list
     * @return
     */
    public boolean updateToESNoSuffix(String index, String type, List<?> list) {
    	return updateToESNoSuffix(index, type, null, list);
    }

    /**
     * Returns false when the update failed; exceptions, including a null list, are logged.
     */
    public boolean updateToESNoSuffix(String index, String type, String address, List<?> list) {
        try {
        	JestClient writeJestClient = this.writeJestClient;
        	if(StringUtils.isNotBlank(address)) {
        		writeJestClient = getWriteJestClient(address);
        	}
        	// Copies the wildcard-typed input into a List<Object> before handing it to
        	// CommitToESUtil.
        	List<Object> targetList = Lists.newArrayList();
        	targetList.addAll(list);
        	CommitToESUtil.updateToES(writeJestClient, index, type, targetList);
        } catch (Exception e) {
            log.error("更新es发现严重异常updateToES", e);
            return false;
        }
        return true;
    }
    
    /**
     * Return the default clients; both are null until afterPropertiesSet has run.
     */
    public JestClient getReadJestClient() {
    	return this.readJestClient;
    }
    
    public JestClient getWriteJestClient() {
    	return this.writeJestClient;
    }

    /**
     * 按照月份生成索引
     *
     * @param index 索引
     * @return
     */
    public SingleResponse<Boolean> createIndexByMonth(String index) {
        log.info("createIndexByMonthesAddress:{}", esProperties.getAddress());
        String currentMonth = DateTimeFormatter.ofPattern("yyyyMM").format(LocalDate.now());
        String nextMonth = DateTimeFormatter.ofPattern("yyyyMM").format(LocalDate.now().plusMonths(1));
        String currentMonthIndexName = index + "-" + currentMonth;
        String nextMonthIndexName = index + "-" + nextMonth;
        RestTemplate restTemplate = new RestTemplate();
        SingleResponse<Boolean> result = new SingleResponse<>();
        // The response data keeps only the outcome of the last index actually created, and stays
        // unset when both indices already exist.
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
     * @param index      索引
     * @param startMonth 起始月份 格式yyyy-MM
     * @return 创建的索引
     */
    public SingleResponse<String> createIndexByMonth(String index, String startMonth) {
        log.info("根据起始月份初始化索引 esAddress:{}", esProperties.getAddress());
        String endTime = DateUtil.today();
        String multipleIndex = getStartMonthMultipleIndex(index, startMonth, endTime);
        StringBuffer sb = new StringBuffer();
        // A null startMonth, or one later than the current month, yields no names, and the result
        // is an empty string.
        if (StringUtils.isNotBlank(multipleIndex)) {
            for (String currentMonthIndexName : multipleIndex.split(",")) {
                // Each name costs one HEAD request and, if it is missing, one or two PUTs; a long
                // range means many sequential HTTP calls.
                RestTemplate restTemplate = new RestTemplate();
                if (!existIndex(restTemplate, currentMonthIndexName)) {
                    boolean result = createIndex(restTemplate, currentMonthIndexName, index);
                    if (result) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(currentMonthIndexName);
                    }
                }
            }
        }
        return SingleResponse.of(sb.toString());
    }

    /**
     * 按照月份更新数据到ES
     *
     * @param index 索引
     * @param type
     * @param list
     * @return
     */
    public boolean updateToESForMonth(String index, String type, List<?> list) {
        Map<String, List<Object>> dataMap = getIndexForMonth(index, list);
        log.info("本次要更新的数据esDataMap{}", JSON.toJSONString(dataMap));
        AtomicBoolean success = new AtomicBoolean(true);
        // An empty list, or a reflection failure inside getIndexForMonth, leaves the map null or
        // empty, so nothing is written and true is returned.
        if (MapUtils.isNotEmpty(dataMap)) {
            dataMap.forEach((indexName, dataList) -> {
                try {
                    CommitToESUtil.updateToES(writeJestClient, indexName, type, dataList);
                } catch (Exception e) {
                    log.error("updateToESForMonth 异常:{}", e);
                    success.set(false);
                }
            });
        }
        return success.get();
    }

    /**
     * 获取对应数据的同步ES按月索引
     *
     * @param list
     * @return
     */
    public Map<String, List<Object>> getIndexForMonth(String index, List<?> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        try {
            Map<String, List<Object>> dataMap = Maps.newHashMap();
            for (Object obj : list) {
                if (Objects.isNull(obj)) {
                    continue;
                }
                Date date = null;
                // Only fields declared on the record's own class are scanned, not inherited ones.
                // The first @EsIndexTime field holding a Date or a String decides the date; null
                // or other-typed values fall through to the next annotated field.
                for (Field declaredField : obj.getClass().getDeclaredFields()) {
                    if (!declaredField.isAnnotationPresent(EsIndexTime.class)) {
                        continue;
                    }
                    declaredField.setAccessible(true);
                    Object value = declaredField.get(obj);
                    if (value instanceof Date) {
                        date = (Date) value;
                        break;
                    }
                    if (value instanceof String) {
                        // String values must match "yyyy-MM-dd HH:mm:ss"; any runtime exception
                        // from parsing is not caught here and aborts the whole grouping.
                        date = DateUtil.parse((String) value, "yyyy-MM-dd HH:mm:ss").toJdkDate();
                        break;
                    }
                }
                // Records with no usable date are placed in the current month's index.
                if (Objects.isNull(date)) {
                    //意味着该数据肿么找索引需要处理
                    extractedForMonth(index, dataMap, obj, new Date());
                } else {
                    extractedForMonth(index, dataMap, obj, date);
                }
            }
            return dataMap;
        } catch (IllegalAccessException e) {
            log.error("获取EsIndexTime时间异常", e);
            return null;
        }
    }

    /**
     * Builds the name from the base index and the date's yyyyMM, such as "orders-" followed by six
     * digits. Records append in input order, so each group keeps the list's relative order.
     */
    private void extractedForMonth(String index, Map<String, List<Object>> dataMap, Object obj, Date value) {
        // Keys are still compared with equals in the HashMap, so intern() does not change how
        // records are grouped.
        String indexName = (index + "-" + DateUtil.format(value, "yyyyMM")).intern();
        if (Objects.nonNull(dataMap.get(indexName))) {
            dataMap.get(indexName).add(obj);
        } else {
            // Starts a new mutable list so that later records for the same index can be appended
            // to it.
            dataMap.put(indexName, Lists.newArrayList(obj));
        }
    }

    /**
     * 获取对应时间的ES同步符合索引
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public String getMultipleIndex(String index, String startTime, String endTime) {
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            return getMonthBetweenDate(index, DateUtil.parse(startTime, "yyyy-MM-dd HH:mm:ss").toJdkDate(),
                    DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss").toJdkDate()).stream().collect(Collectors.joining(","));
        }
        return null;
    }

    /**
     * 获取对应时间的ES同步符合索引
     *
     * @param startMonth yyyy-MM
     * @param endTime    yyyy-MM-dd
     * @return
     */
    public String getStartMonthMultipleIndex(String index, String startMonth, String endTime) {
        if (Objects.nonNull(startMonth) && Objects.nonNull(endTime)) {
            return getMonthBetweenDate(index, DateUtil.parse(startMonth, "yyyy-MM").toJdkDate(),
                    DateUtil.parse(endTime, "yyyy-MM-dd").toJdkDate()).stream().collect(Collectors.joining(","));
        }
        return null;
    }

    /**
     * Lists the current month and the two months before it, newest first, as a comma-separated
     * string. It does not check whether those indices exist, and month offsets carry across year
     * boundaries.
     */
    public String recentlyTrimesterIndex(String index) {
        Date curr = new Date();
        StringBuilder sb = new StringBuilder(index + "-" + DateUtil.format(curr, "yyyyMM")).append(",");
        sb.append(index + "-").append(DateUtil.format(DateUtil.offsetMonth(curr, -1).toJdkDate(), "yyyyMM")).append(",");
        sb.append(index + "-").append(DateUtil.format(DateUtil.offsetMonth(curr, -2).toJdkDate(), "yyyyMM"));
        return sb.toString();
    }

    /**
     * 获取时间段内的月份
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public Set<String> getMonthBetweenDate(String index, Date startDate, Date endDate) {
        Set<String> result = new TreeSet<>();
        Date curr = startDate;
        while (DateUtil.compare(curr, endDate, "yyyyMM") < 1) {
            result.add(index + "-" + DateUtil.format(curr, "yyyyMM"));
            // Stepping from a late day of the month may land on a shorter month's last day; only
            // the month is used, so no month is skipped.
            curr = DateUtil.offsetMonth(curr, 1).toJdkDate();
        }
        return result;
    }

/**********************************************天index分割**************************************************************/

    public SingleResponse<Boolean> createIndexByDay(String index) {
        log.info("createIndexByDay esAddress:{}", esProperties.getAddress());
        String currentDay = DateTimeFormatter.ofPattern("yyyyMMdd").format(LocalDate.now());
        String currentDayIndexName = index + "-" + currentDay;
        RestTemplate restTemplate = new RestTemplate();
        SingleResponse<Boolean> result = new SingleResponse<>();
        if (!existIndex(restTemplate, currentDayIndexName)) {
            boolean flag = createIndex(restTemplate, currentDayIndexName, index);
            result.setData(flag);
        }
        return result;
    }

    /**
     * @param index    索引
     * @param startDay 起始日期 格式yyyy-MM-dd
     * @return 创建的索引
     */
    public SingleResponse<String> createIndexByDay(String index, String startDay) {
        log.info("根据起始日初始化索引 esAddress:{}", esProperties.getAddress());
        String endTime = DateUtil.today();
        String multipleIndex = getStartDayMultipleIndex(index, startDay, endTime);
        StringBuffer sb = new StringBuffer();
        if (StringUtils.isNotBlank(multipleIndex)) {
            for (String currentDayIndexName : multipleIndex.split(",")) {
                RestTemplate restTemplate = new RestTemplate();
                if (!existIndex(restTemplate, currentDayIndexName)) {
                    boolean result = createIndex(restTemplate, currentDayIndexName, index);
                    if (result) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(currentDayIndexName);
                    }
                }
            }
        }
        return SingleResponse.of(sb.toString());
    }

    /**
     * 按照日期更新数据到ES
     *
     * @param index 索引
     * @param type
     * @param list
     * @return
     */
    public boolean updateToESForDay(String index, String type, List<?> list) {
        Map<String, List<Object>> dataMap = getIndexForDay(index, list);
        log.info("本次要更新的数据esDataMap{}", JSON.toJSONString(dataMap));
        AtomicBoolean success = new AtomicBoolean(true);
        if (MapUtils.isNotEmpty(dataMap)) {
            // Each daily index is committed on its own through the default write client, so one
            // failure does not stop the others; this returns false if any batch failed.
            dataMap.forEach((indexName, dataList) -> {
                try {
                    CommitToESUtil.updateToES(writeJestClient, indexName, type, dataList);
                } catch (Exception e) {
                    log.error("updateToESForDay 异常:{}", e);
                    success.set(false);
                }
            });
        }
        return success.get();
    }

    /**
     * 获取对应数据的同步ES按天索引
     *
     * @param list
     * @return
     */
    public Map<String, List<Object>> getIndexForDay(String index, List<?> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        try {
            Map<String, List<Object>> dataMap = Maps.newHashMap();
            for (Object obj : list) {
                if (Objects.isNull(obj)) {
                    continue;
                }
                Date date = null;
                for (Field declaredField : obj.getClass().getDeclaredFields()) {
                    if (!declaredField.isAnnotationPresent(EsDayIndexTime.class)) {
                        continue;
                    }
                    declaredField.setAccessible(true);
                    Object value = declaredField.get(obj);
                    if (value instanceof Date) {
                        date = (Date) value;
                        break;
                    }
                    if (value instanceof String) {
                        // The same "yyyy-MM-dd HH:mm:ss" pattern is required; parse errors are not
                        // caught here.
                        date = DateUtil.parse((String) value, "yyyy-MM-dd HH:mm:ss").toJdkDate();
                        break;
                    }
                }
                if (Objects.isNull(date)) {
                    //意味着该数据肿么找索引需要处理
                    extractedForDay(index, dataMap, obj, new Date());
                } else {
                    extractedForDay(index, dataMap, obj, date);
                }
            }
            return dataMap;
        } catch (IllegalAccessException e) {
            log.error("获取EsIndexTime时间异常", e);
            return null;
        }
    }

    /**
     * Builds the name from the base index and the date's yyyyMMdd, an eight-digit day suffix.
     */
    private void extractedForDay(String index, Map<String, List<Object>> dataMap, Object obj, Date value) {
        String indexName = (index + "-" + DateUtil.format(value, "yyyyMMdd")).intern();
        if (Objects.nonNull(dataMap.get(indexName))) {
            dataMap.get(indexName).add(obj);
        } else {
            dataMap.put(indexName, Lists.newArrayList(obj));
        }
    }

    /**
     * 获取对应时间的ES同步符合索引
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public String getDayMultipleIndex(String index, String startTime, String endTime) {
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            return getDayBetweenDate(index, DateUtil.parse(startTime, "yyyy-MM-dd HH:mm:ss").toJdkDate(),
                    DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss").toJdkDate()).stream().collect(Collectors.joining(","));
        }
        return null;
    }

    /**
     * 获取对应时间的ES同步符合索引
     *
     * @param startDay   yyyy-MM-dd
     * @param endTime    yyyy-MM-dd
     * @return
     */
    public String getStartDayMultipleIndex(String index, String startDay, String endTime) {
        if (Objects.nonNull(startDay) && Objects.nonNull(endTime)) {
            return getDayBetweenDate(index, DateUtil.parse(startDay, "yyyy-MM-dd").toJdkDate(),
                    DateUtil.parse(endTime, "yyyy-MM-dd").toJdkDate()).stream().collect(Collectors.joining(","));
        }
        return null;
    }

    /**
     * 获取时间段内的日期
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public Set<String> getDayBetweenDate(String index, Date startDate, Date endDate) {
        Set<String> result = new TreeSet<>();
        Date curr = startDate;
        while (DateUtil.compare(curr, endDate, "yyyy-MM-dd") < 1) {
            result.add(index + "-" + DateUtil.format(curr, "yyyyMMdd"));
            curr = DateUtil.offsetDay(curr, 1).toJdkDate();
        }
        return result;
    }

    /**
     * Callback that produces a JsonWapper request body.
     */
    public interface Wrapper {

        JsonWapper buildWrapper();
    }

    /**
     * Callback given to requestSearch. It receives the action with index, type, from and size
     * already filled in and adds the query.
     */
    public interface ActionBuilder {

        void buildActionQuery(SearchExAction action);
    }
}
