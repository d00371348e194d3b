/*
 * Runs searches against Elasticsearch and maintains one index per month, named from the configured
 * base index plus a yyyyMM suffix. Spring calls afterPropertiesSet after injecting EsProperties,
 * and that builds the shared Jest client used by requestSearch and updateToES. Index existence
 * checks and creation go through plain REST HEAD and PUT calls. For writes, getIndex groups
 * records by the month of their @EsIndexTime date through extracted, and updateToES commits each
 * group to its own monthly index.
 */
package com.garneno.wotu.es.base;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.es.EsClientFactory;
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
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * ES操作管理器
 */
@Component("baseEsManager")
public class EsManager implements InitializingBean {


    private static final Logger log = LoggerFactory.getLogger(EsManager.class);

    /**
     * Stays null until afterPropertiesSet runs, so searches and updates need the bean to be fully
     * initialised first.
     */
    private JestClientFactory factory;

    private JestClient jestClient;

    @Autowired
    private EsProperties esProperties;

    public static final Integer MAX_RESULT_WINDOW = 100000;

    /**
     * Defaults used by the one-argument requestSearch: the first page of 1000 hits.
     */
    public static final Integer PAGE_INDEX = 1;

    public static final Integer PAGE_SIZE = 1000;

    public static final String HTIS = "hits";

    public static final String TOTAL = "total";


    /**
     * Callback that adds the query. The SearchAction it gets already has its index, type, size and
     * from set.
     */
    public interface ActionBuilder {
        /**
         * 组装查询条件
         *
         * @param search 查询动作
         */
        void buildActionQuery(SearchAction search);
    }

    public interface Wrapper {
        JsonWapper buildWrapper();
    }

    public RestFulResult requestSearch(ActionBuilder builder) {
        return requestSearch(PAGE_INDEX, PAGE_SIZE, builder);
    }


    public RestFulResult requestSearch(Integer pageIndex, Integer pageSize, ActionBuilder builder) {
        SearchAction action = new SearchAction(log);
        action.type = esProperties.getType();
        action.size = pageSize;
        // pageIndex counts from 1, so page 3 with size 1000 gives from = 2000. A null pageIndex or
        // pageSize fails on unboxing.
        action.from = (pageIndex - 1) * pageSize;
        action.index = esProperties.getIndex();
        // The builder runs after the defaults are filled in, so it may overwrite index, type or
        // paging.
        builder.buildActionQuery(action);
        RestFulResult restFulResult = null;
        try {
            log.info("url {}", esProperties.getAddress() + "/" + action.index + "/" + action.type + "/" + "_search?ignore_unavailable=true");
            log.info("query {}", StrUtil.replace(action.build().toString(), "\r\n", ""));
            // On an IOException the error is logged and null is returned, so callers must check
            // for null.
            restFulResult = action.search(jestClient);
        } catch (IOException e) {
            log.error("es查询数据异常!", e);
        }
        return restFulResult;
    }

    /**
     * Spring calls this once esProperties is injected, which is why the client is built here and
     * not in a constructor.
     */
    public void afterPropertiesSet() throws Exception {

        factory = new JestClientFactory();

        factory.setHttpClientConfig(new HttpClientConfig.Builder(esProperties.getAddress())
                .connTimeout(esProperties.getConnTimeout())
                .readTimeout(esProperties.getReadTimeout())
                .multiThreaded(true)
                .maxTotalConnection(esProperties.getHttp().getMaxConn())
                .build());

        this.jestClient = factory.getObject();

        log.info("ElasticSearch inited address: {}", esProperties.getAddress());
    }


    /**
     * 判断索引是否已经存在
     */
    public boolean existIndex(RestTemplate restTemplate, String indexName) {
        try {
            if (Objects.isNull(restTemplate)) {
                restTemplate = new RestTemplate();
            }

            // HEAD on the index URL. Any RestClientException counts as "missing", including a 404
            // and a connection failure, so an unreachable cluster also reads as a missing index.
            restTemplate.headForHeaders(esProperties.getAddress() + "/" + indexName);
        } catch (RestClientException e) {
            log.error("索引不存在开始创建{}", indexName);
            return false;
        }
        log.info("索引已存在{}", indexName);
        return true;

    }

    /**
     * 创建index索引
     */
    public boolean createIndex(RestTemplate restTemplate, String indexName, String alias) {
        if (Objects.isNull(restTemplate)) {
            restTemplate = new RestTemplate();
        }
        if (StringUtils.isEmpty(indexName)) {
            return false;
        }
        try {

            String esAddress = esProperties.getAddress();
            // PUT with no body creates the index with the cluster's defaults. The alias PUT runs
            // only after this succeeds.
            restTemplate.put(esAddress + "/" + indexName, null);

            if (StringUtils.isNotEmpty(alias)) {
                //添加别名
                restTemplate.put(esAddress + "/" + indexName + "/" + "_alias/" + alias, null);
            }
            log.info("索引成功了{},{}", indexName, alias);
            // True only when the index PUT and any alias PUT both succeed. If only the alias PUT
            // fails, the index exists but false is returned.
            return true;
        } catch (RestClientException e) {
            log.error("创建es索引失败{}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Makes sure the indexes for this month and next month exist. The response data holds the
     * result of the last creation attempt, and stays unset when both indexes already exist.
     */
    public SingleResponse<Boolean> createIndexByMonth() {
        log.info("createIndexByMonthesAddress:{}", esProperties.getAddress());

        String currentMonth = DateTimeFormatter.ofPattern("yyyyMM").format(LocalDate.now());
        // plusMonths rolls over the year boundary, so the last month of a year gives the first
        // month of the next year.
        String nextMonth = DateTimeFormatter.ofPattern("yyyyMM").format(LocalDate.now().plusMonths(1));
        //检查es索引是否存在
        String currentMonthIndexName = esProperties.getIndex() + "-" + currentMonth;
        String nextMonthIndexName = esProperties.getIndex() + "-" + nextMonth;

        RestTemplate restTemplate = new RestTemplate();
        SingleResponse<Boolean> result = new SingleResponse<>();
        if (!existIndex(restTemplate, currentMonthIndexName)) {
            //创建索引
            boolean flag = createIndex(restTemplate, currentMonthIndexName, esProperties.getIndex());
            result.setData(flag);
        }
        if (!existIndex(restTemplate, nextMonthIndexName)) {
            //创建索引
            boolean flag = createIndex(restTemplate, nextMonthIndexName, esProperties.getIndex());
            result.setData(flag);
        }
        return result;
    }

    /**
     * Creates any missing monthly index from startMonth ("yyyy-MM") through the current month, and
     * returns a comma-joined list of only the names it newly created.
     */
    public SingleResponse<String> createIndexByMonth(String startMonth) {
        log.info("根据起始月份初始化索引 esAddress:{}", esProperties.getAddress());

        // DateUtil.today yields "yyyy-MM-dd", the format getStartMonthMultipleIndex parses as its
        // end date.
        String endTime = DateUtil.today();
        String multipleIndex = getStartMonthMultipleIndex(startMonth, endTime);

        StringBuffer sb = new StringBuffer();
        // Null from a null startMonth is handled by this check, and an empty string is returned.
        if (StringUtils.isNotBlank(multipleIndex)) {
            for (String currentMonthIndexName : multipleIndex.split(",")) {
                RestTemplate restTemplate = new RestTemplate();
                if (!existIndex(restTemplate, currentMonthIndexName)) {
                    //创建索引
                    boolean result = createIndex(restTemplate, currentMonthIndexName, esProperties.getIndex());
                    if (result) {
                        sb.append(sb.length() > 0 ? "," : "").append(currentMonthIndexName);
                    }
                }
            }
        }

        return SingleResponse.of(sb.toString());
    }


    public boolean updateToES(List<?> list) {


        EsClientFactory esClientFactory = new EsClientFactory(esProperties.getAddress());

        // A null or empty map means the call succeeds without sending anything.
        Map<String, List<Object>> dataMap = this.getIndex(list);

        log.info("本次要更新的数据esDataMap{}", JSON.toJSONString(dataMap));
        // Holder that the lambda can change, because a local boolean captured by the lambda would
        // have to be effectively final.
        AtomicBoolean success = new AtomicBoolean(true);
        if (MapUtils.isNotEmpty(dataMap)) {

            dataMap.forEach((indexName, dataList) -> {
                try {
                    CommitToESUtil.updateToES(jestClient, indexName, esProperties.getType(), dataList);
                } catch (Exception e) {
                    log.error("更新es发现严重异常updateToES", e);
                    success.set(false);
                }
            });
        }
        // Returns false if any index failed. A failure on one index is logged, and the other
        // indexes are still sent.
        return success.get();
    }


    /**
     * 得到ES索引
     *
     * @param list 检查EsIndexTime标记的类属性
     * @return 按索引名分组的数据，列表为空或取值失败时为null
     */
    public Map<String, List<Object>> getIndex(List<?> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        try {
            Map<String, List<Object>> dataMap = Maps.newHashMap();


            for (Object vo : list) {
                if (Objects.isNull(vo)) {
                    continue;
                }
                Date dateFieldValue = null;
                // Only fields declared on the record's own class are scanned, not inherited ones.
                Field[] fields = vo.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if (field.isAnnotationPresent(EsIndexTime.class)) {
                        field.setAccessible(true);

                        Object fieldValue = field.get(vo);
                        // The first annotated field holding a Date wins. An annotated field that
                        // is null or not a Date is skipped.
                        if (fieldValue instanceof Date) {
                            dateFieldValue = (Date) fieldValue;
                            break;
                        }
                    }
                }


                if (Objects.isNull(dateFieldValue)) {
                    // With no usable date, the record goes to the current month's index.
                    extracted(dataMap, vo, new Date());
                    continue;
                }

                extracted(dataMap, vo, dateFieldValue);

            }

            return dataMap;

        } catch (IllegalAccessException e) {
            log.error("获取EsIndexTime时间异常", e);
            return null;
        }
    }

    private void extracted(Map<String, List<Object>> dataMap, Object vo, Date dateFieldValue) {
        // Index names are base-yyyyMM, so a Date in month 03 of year Y goes to base-Y03.
        String indexName = (this.esProperties.getIndex() + "-" + DateUtil.format(dateFieldValue, "yyyyMM")).intern();

        // Adds to that month's existing list, or starts a new list holding this record.
        if (Objects.nonNull(dataMap.get(indexName))) {
            dataMap.get(indexName).add(vo);
        } else {
            dataMap.put(indexName, Lists.newArrayList(vo));
        }
    }

    /**
     * A new factory is built on every call. It is not cached.
     */
    public EsClientFactory getEsClientFactory() {
        EsClientFactory esClientFactory = new EsClientFactory(esProperties.getAddress());
        return esClientFactory;
    }

    /**
     * Both times use "yyyy-MM-dd HH:mm:ss". The result is the sorted, comma-joined names of the
     * monthly indexes covering the range, or null if either time is null.
     */
    public String getMultipleIndex(String startTime, String endTime) {
        if (Objects.isNull(startTime) || Objects.isNull(endTime)) {
            return null;
        }
        return getMonthBetweenDate(DateUtil.parse(startTime, "yyyy-MM-dd HH:mm:ss").toJdkDate(),
                DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss").toJdkDate()).stream().collect(Collectors.joining(","));
    }

    public String getStartMonthMultipleIndex(String startMonth, String endTime) {
        if (Objects.isNull(startMonth) || Objects.isNull(endTime)) {
            return null;
        }
        // startMonth has no day, so parsing starts at its first day. Only the month matters in the
        // comparison.
        return getMonthBetweenDate(DateUtil.parse(startMonth, "yyyy-MM").toJdkDate(),
                DateUtil.parse(endTime, "yyyy-MM-dd").toJdkDate()).stream().collect(Collectors.joining(","));
    }

    /**
     * Both months are included. For example, start in month 11 and end in month 02 of the next
     * year gives 4 names, and a start after the end gives an empty set.
     */
    public Set<String> getMonthBetweenDate(Date startDate, Date endDate) {
        //用TreeSet存放可让日期排序，用LinkedHashSet可按照插入的顺序存放
        Set<String> result = new TreeSet<>();
        Date curr = startDate;
        // Both dates are compared as yyyyMM strings, so the day and time are ignored, and the loop
        // runs while curr's month is not after endDate's month.
        while (DateUtil.compare(curr, endDate, "yyyyMM") < 1) {
            result.add(esProperties.getIndex() + "-" + DateUtil.format(curr, "yyyyMM"));
            curr = DateUtil.offsetMonth(curr, 1).toJdkDate();
        }

        return result;
    }


}
