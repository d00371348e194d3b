/*
 * Gives access to Elasticsearch at the configured address over Jest, for paged searches and for
 * writes into monthly indices named base index plus "-yyyyMM". Spring must run afterPropertiesSet
 * before any search or update, because the read and write clients are created there from
 * EsProperties. On write, getIndex and addToIndexMap group objects by the month of their
 * @EsIndexTime Date, or by the current month, and each group is committed to its own index.
 * Monthly indices are checked with HTTP HEAD and created with HTTP PUT through RestTemplate, each
 * aliased to the base index name. The helpers that turn a span of months into a comma-separated
 * list of index names let callers query across months.
 */
package com.garneno.wotu.es.base.manage;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Maps;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.es.RestFulResult;
import com.garneno.wotu.es.SearchAction;
import com.garneno.wotu.es.base.config.EsIndexTime;
import com.garneno.wotu.es.base.config.EsProperties;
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
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Es管理者
 *
 */

@Component("baseManageEsManager")
@ConditionalOnProperty(value = "jzt.es.address")
public class EsManager implements InitializingBean {

    private final static Logger log = LoggerFactory.getLogger(EsManager.class);

    /**
     * Used only in afterPropertiesSet; both clients are taken from it, so they share address,
     * timeouts and connection limit.
     */
    private JestClientFactory factory;

    /**
     * Null until afterPropertiesSet runs; every requestSearch call goes through it.
     */
    private JestClient readJestClient;

    /**
     * Used by updateToES to commit the documents grouped per monthly index.
     */
    private JestClient writeJestClient;

    @Autowired
    private EsProperties esProperties;

    public static final Integer MAX_RESULT_WINDOW = 100000;

    /**
     * Default page for the one-argument requestSearch; pages are counted from 1, not 0.
     */
    public static final Integer PAGE_INDEX = 1;

    public static final Integer PAGE_SIZE = 1000;

    public static final String HTIS = "hits";

    public static final String TOTAL ="total";



    /**
     * 查询数据
     */
    public interface ActionBuilder {
        /**
         * 构建查询
         *
         * @param action query
         */
        void buildActionQuery(SearchAction action);
    }

    public RestFulResult requestSearch(ActionBuilder builder){
        return requestSearch(PAGE_INDEX,PAGE_SIZE,builder);
    }


    /**
     * Fills in type, size, from and index before calling the builder, so the builder may override
     * any of them. pageIndex and pageSize are unboxed, so neither may be null. The result is null
     * when the search throws IOException.
     */
    public RestFulResult requestSearch(Integer pageIndex, Integer pageSize, ActionBuilder builder) {
        SearchAction action = new SearchAction(log);
        action.type = esProperties.getType();
        action.size = pageSize;
        // Converts a 1-based page to an offset: page 3 with size 20 gives from = 40, and page 1
        // always gives 0.
        int start = (pageIndex - 1) * pageSize;
        action.from = start;
        action.index = esProperties.getIndex();

        builder.buildActionQuery(action);
        RestFulResult restFulResult = null;
        try {
            // The URL is only logged for reference; the request itself is built and sent by the
            // Jest client.
            log.info("url {}",esProperties.getAddress()+"/"+action.index+"/"+action.type+"/_search?ignore_unavailable=true");
            // Strips CRLF so the query JSON logs as a single line.
            log.info("query {}", StrUtil.replace(action.build().toString(),"\r\n",""));
            restFulResult = action.search(readJestClient);
        } catch (IOException e) {
            log.error("es查询数据异常!",e);
        }
        return restFulResult;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // IgnoreNonFieldGetter keeps getters that have no backing field out of the logged JSON.
        log.info("ElasticSearch inited EsProperties: {}", JSON.toJSONString(esProperties,
                SerializerFeature.IgnoreNonFieldGetter));
        factory = new JestClientFactory();
        factory.setHttpClientConfig(
                new HttpClientConfig.Builder(esProperties.getAddress())
                        .connTimeout(esProperties.getConnTimeout())
                        .readTimeout(esProperties.getReadTimeout())
                        .multiThreaded(true)
                        .maxTotalConnection(esProperties.getHttp().getMaxConn())
                        .build());
        readJestClient = factory.getObject();
        writeJestClient = factory.getObject();
    }

    /**
     * Sends a HEAD request to address/indexName and treats any RestClientException as a missing
     * index, so a failed connection also returns false. A null restTemplate is replaced with a new
     * one.
     */
    public boolean existIndex(RestTemplate restTemplate,String indexName){
        try {
            if(Objects.isNull(restTemplate)){
                restTemplate=new RestTemplate();
            }
            restTemplate.headForHeaders(esProperties.getAddress() + "/" + indexName);
        } catch (RestClientException e) {
            log.error("索引不存在开始创建{}",indexName);
            return false;
        }
        log.info("索引已存在{}",indexName);
        return true;

    }

    /**
     * Creates the index with a bodyless PUT, then adds the alias when one is given. Returns false
     * for an empty name or when either PUT throws. If only the alias PUT fails, the index stays
     * created but the result is still false.
     */
    public boolean createIndex(RestTemplate restTemplate,String indexName,String alias){
        if(Objects.isNull(restTemplate)){
            restTemplate=new RestTemplate();
        }
        if(StringUtils.isEmpty(indexName)){
            return false;
        }
        try {
            restTemplate.put(esProperties.getAddress() + "/" + indexName, null);
            if(StringUtils.isNotEmpty(alias)){
                // The alias is attached through the index/_alias/alias endpoint.
                restTemplate.put(esProperties.getAddress() + "/" + indexName+"/_alias/"+alias, null);
            }
            log.info("索引成功了{},{}",indexName,alias);
        } catch (RestClientException e) {
            log.error("创建es索引失败{}",e.getMessage(),e);
            return false;
        }
        return true;

    }

    /**
     * 每月都要创建新的索引，这里会根据当前月 自动创建两个当前月和下月的索引和别名
     */
    public SingleResponse<Boolean> createIndexByMonth(){
        // Ensures the current and next month's indices exist, each aliased to the base index name.
        // plusMonths carries December over into January of the next year.
        log.info("createIndexByMonthesAddress:{}",esProperties.getAddress());
        //获取当前月和下月的时间  索引名称 和索引别名
        String currentMonth = DateTimeFormatter.ofPattern("yyyyMM").format(LocalDate.now());
        String nextMonth = DateTimeFormatter.ofPattern("yyyyMM").format(LocalDate.now().plusMonths(1));
        String currentMonthIndexName = esProperties.getIndex() + "-" +currentMonth;
        String nextMonthIndexName = esProperties.getIndex() + "-" +nextMonth;
        RestTemplate restTemplate=new RestTemplate();
        SingleResponse<Boolean> result =new SingleResponse<>();
        // Success is always true. Only the data field reflects what happened.
        result.setSuccess(true);
        if(!existIndex(restTemplate,currentMonthIndexName)){
            //索引别名是无月份的索引 不带时间的
            boolean flag=createIndex(restTemplate,currentMonthIndexName,esProperties.getIndex());
            // Stays null if neither index had to be created. If both are created, the next-month
            // result overwrites this one.
            result.setData(flag);
        }
        if(!existIndex(restTemplate,nextMonthIndexName)){
            //索引别名是无月份的索引 不带时间的
            boolean flag=createIndex(restTemplate,nextMonthIndexName,esProperties.getIndex());
            result.setData(flag);
        }
        return result;
    }

    /**
     * Creates each missing monthly index from startMonth (yyyy-MM) through the current month.
     * Returns the names it created, joined with no separator, or an empty string when startMonth
     * is null or nothing was created.
     */
    public SingleResponse<String> createIndexByMonth(String startMonth) {
        log.info("根据起始月份初始化索引 esAddress:{}", esProperties.getAddress());
        String endTime = DateUtil.today();
        String multipleIndex = getStartMonthMultipleIndex(startMonth, endTime);
        StringBuffer sb=new StringBuffer();
        if(StringUtils.isNotBlank(multipleIndex)){
            String[] split = multipleIndex.split(",");
            for (String currentMonthIndexName : split) {
                RestTemplate restTemplate=new RestTemplate();
                if(!existIndex(restTemplate,currentMonthIndexName)){
                    //索引别名是无月份的索引 不带时间的
                    boolean result=createIndex(restTemplate,currentMonthIndexName,esProperties.getIndex());
                    if(result){
                        // Names are appended back to back, so two created indices come out as one
                        // run-together string.
                        sb.append(currentMonthIndexName);
                    }
                }
            }
        }
        return SingleResponse.of(sb.toString());
    }


    /**
     * 更新对象到es
     *
     * @param list 结果集
     * @return 全部索引更新成功时返回 true，单个索引更新失败记录日志并返回 false
     */
    public boolean updateToES(List<?> list) {
        // getIndex returns null for an empty list; MapUtils.isNotEmpty treats that as empty, so
        // the method then commits nothing and returns true.
        Map<String, List<Object>> dataMap = getIndex(list);
        log.info("本次要更新的数据esDataMap{}", JSON.toJSONString(dataMap));
        // Atomic holder because a lambda cannot reassign a local variable.
        AtomicBoolean success = new AtomicBoolean(true);
        if (MapUtils.isNotEmpty(dataMap)) {
            // Each monthly index is committed on its own, so a failure in one group is logged and
            // does not stop the remaining groups.
            dataMap.forEach((keyIndex, esDataList) -> {
                try {
                    CommitToESUtil.updateToES(writeJestClient, keyIndex, esProperties.getType(), esDataList);
                } catch (Exception e) {
                    log.error("更新es发现严重异常updateToES", e);
                    success.set(false);
                }
            });
        }
        return success.get();
    }

    /**
     * 获取数据对象携带索引（根据时间自动生成多个索引）
     *
     * @param list 结果信息
     */
    public Map<String, List<Object>> getIndex(List<?> list) {
        // Null or empty input yields null rather than an empty map.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        try {
            Map<String, List<Object>> dataMap = Maps.newHashMap();
            for (Object obj : list) {
                if (Objects.isNull(obj)) {
                    continue;
                }
                Date dateFieldValue = null;
                // Only fields declared on the object's own class are scanned. Annotated fields
                // that hold null or a non-Date value are skipped, and the first annotated Date
                // wins.
                for (Field field : obj.getClass().getDeclaredFields()) {
                    if (field.isAnnotationPresent(EsIndexTime.class)) {
                        // Needed so private annotated fields can be read.
                        field.setAccessible(true);
                        Object value = field.get(obj);
                        if (value instanceof Date) {
                            dateFieldValue = (Date) value;
                            break;
                        }
                    }
                }
                if (Objects.isNull(dateFieldValue)) {
                    // Without a usable date the object goes to the current month's index.
                    addToIndexMap(dataMap, obj, new Date());
                } else {
                    addToIndexMap(dataMap, obj, dateFieldValue);
                }

            }
            return dataMap;
        } catch (IllegalAccessException e) {
            log.error("获取EsIndexTime时间异常", e);
        }
        return null;
    }

    private void addToIndexMap(Map<String, List<Object>> dataMap, Object obj, Date value) {
        // With base index idx, any date in a month formatted as yyyyMM maps to "idx-" followed by
        // those six digits.
        String indexName = (esProperties.getIndex() + "-" + DateUtil.format(value, "yyyyMM")).intern();
        // Appends to the month's existing list, or starts a new mutable list for the first object
        // of that month.
        if (Objects.nonNull(dataMap.get(indexName))) {
            dataMap.get(indexName).add(obj);
        } else {
            dataMap.put(indexName, Lists.newArrayList(obj));
        }
    }


    /**
     * 获取起止时间之间按月划分的多个索引，逗号分隔
     */
    public String getMultipleIndex(String startTime, String endTime) {
        // Both times must be in yyyy-MM-dd HH:mm:ss format. A null argument returns null. Names
        // come back in ascending month order.
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            Date strartDate = DateUtil.parse(startTime, "yyyy-MM-dd HH:mm:ss").toJdkDate();
            Date endDate = DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss").toJdkDate();
            Set<String> monthBetweenDate = getMonthBetweenDate(strartDate, endDate);
            return monthBetweenDate.stream().collect(Collectors.joining(","));
        }
        return null;
    }

    /**
     * 获取计算起去的多个索引
     * @param startMonth 起始月份
     * @param endTime 当前时间段
     */
    public String getStartMonthMultipleIndex(String startMonth, String endTime) {
        if (Objects.nonNull(startMonth) && Objects.nonNull(endTime)) {
            // A bare yyyy-MM parses to the first day of that month, so the whole start month is
            // included.
            Date strartDate = DateUtil.parse(startMonth, "yyyy-MM").toJdkDate();
            Date endDate = DateUtil.parse(endTime, "yyyy-MM-dd").toJdkDate();
            Set<String> monthBetweenDate = getMonthBetweenDate(strartDate, endDate);
            return monthBetweenDate.stream().collect(Collectors.joining(","));
        }
        return null;
    }

    /**
     * 获取查询的索引
     */
    public Set<String> getMonthBetweenDate(Date startDate, Date endDate) {
        // TreeSet removes duplicates and sorts the names; with a fixed prefix and yyyyMM suffix,
        // text order is chronological.
        Set<String> result = new TreeSet<>();
        Date curr = startDate;
        // Compares at month level and keeps going while the current month is not after the end
        // month. A start in the middle of one month with an end two months later yields three
        // names. A start after the end yields an empty set.
        while (DateUtil.compare(curr, endDate, "yyyyMM") < 1) {
            result.add(esProperties.getIndex() + "-" + DateUtil.format(curr, "yyyyMM"));

            // Month stepping clamps to the last day of shorter months, so a start on day 31 still
            // reaches every month.
            curr = DateUtil.offsetMonth(curr, 1).toJdkDate();
        }
        return result;
    }

    /**
     * 获取最近三个月的索引
     */
    public String recentlyTrimesterIndex() {
        // Returns the current month and the two before it, newest first and comma-separated;
        // offsetMonth crosses year boundaries.
        Date curr = new Date();
        StringBuilder sb = new StringBuilder(esProperties.getIndex() + "-" + DateUtil.format(curr, "yyyyMM")).append(",");
        sb.append(esProperties.getIndex() + "-").append(DateUtil.format(DateUtil.offsetMonth(curr, -1).toJdkDate(), "yyyyMM")).append(",");
        sb.append(esProperties.getIndex() + "-").append(DateUtil.format(DateUtil.offsetMonth(curr, -2).toJdkDate(), "yyyyMM"));
        return sb.toString();
    }

    public interface Wrapper {
        JsonWapper buildWrapper();
    }

    /**
     * Null until afterPropertiesSet has run.
     */
    public JestClient getReadJestClient() {
        return readJestClient;
    }

    public JestClient getWriteJestClient() {
        return writeJestClient;
    }
}
