/*
 * Builds the per-cache Redis settings for a Spring cache manager from this class's string
 * constants, each of which is both a cache name and, through its prefix, a choice of entry
 * lifetime. getErpCacheClassType configures one Jackson mapper that stores the class name with
 * every value. It then reflects over the declared fields and creates one RedisCacheConfiguration
 * per constant, all sharing that mapper. Adding a constant whose value begins with "ERP" is enough
 * to give it a cache configuration.
 */
package com.garneno.wotu.cache.redis;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.garneno.wotu.ReflectUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 缓存配置类
 */
public class ErpCacheClassType {
    /**
     * Each constant's value becomes a key of the returned map, so values must stay distinct: the
     * HashMap keeps only the last configuration put under a repeated name.
     */
    public final static String LOOKUP_COMMON = "ERP:LOOKUP:COMMON";
    public final static String LOOKUP_DICT = "ERP:LOOKUP:Dict";
    public final static String LOOKUP_ORG = "ERP:LOOKUP:Org";
    public final static String LOOKUP_STAFF = "ERP:LOOKUP:Staff";
    public final static String LOOKUP_OBJCATA = "ERP:LOOKUP:ObjectCatalog";
    public final static String LOOKUP_STORE = "ERP:LOOKUP:Store";
    public final static String LOOKUP_AREA = "ERP:LOOKUP:Area";

    public final static String BUSINESS_BUSCONFIG = "ERP:BUSINESS:BusConfig";
    public final static String BUSINESS_BILLDEFINE = "ERP:BUSINESS:BillDefine";

    public final static String QUERY_SQLSCRIPE = "ERP:QUERY:SqlScripe";
    public final static String QUERY_REPORTQUERYSQLSCRIPE = "ERP:QUERY:ReportQuerySqlScripe";

    /**
     * Names beginning "ERP:BASIS", such as this one, get a one-day lifetime; every other "ERP"
     * name gets one hour.
     */
    public final static String BASIS_CUST = "ERP:BASIS:CUST";
    public final static String BASIS_CUSTNO10 = "ERP:BASIS:CUSTNO10";
    public final static String BASIS_CUSTLIC = "ERP:BASIS:CUSTLIC";

    public final static String BASIS_PROD = "ERP:BASIS:PROD";
    public final static String BASIS_SUPPPRODLIC = "ERP:BASIS:SUPPPRODLIC";

    public final static String CONFIG_FORMDEFINE = "ERP:CONFIG:FormDefine";
    public final static String CONFIG_VALIDATEMANAGER = "ERP:CONFIG:ValidateManager";
    public final static String CONFIG_BILLQUERYSIMPLE = "ERP:CONFIG:BillQuerySimple";
    public final static String CONFIG_BILLQUERYEXTEND = "ERP:CONFIG:BillQueryExtend";
    public final static String CONFIG_QUERYCONTROLCONFIG = "ERP:CONFIG:QueryControlConfig";
    public final static String CONFIG_ACTION = "ERP:CONFIG:Action";

    public final static String CONFIG_REPORTTEMPLET = "ERP:CONFIG:ReportTemplet";
    public final static String CONFIG_REPORTBELONG = "ERP:CONFIG:ReportBelong";
    public final static String CONFIG_REGISTER_SERVER = "ERP:CONFIG:RegisterServer";

    public final static String CONFIG_SEARCHFLOW = "ERP:CONFIG:SearchFlow";
    public final static String CONFIG_DDFLOW = "ERP:CONFIG:DDFlow";

    public final static String VALIDATE_PURCHASE = "ERP:VALIDATE:PURCHASE";


    /**
     * 设置具体缓存对应的缓存类型
     *
     * @return 缓存名称到缓存配置的映射
     */
    public final Map<String, RedisCacheConfiguration> getErpCacheClassType() {

        // A new mapper is built on each call and shared by every serializer created in the loop,
        // so all of its settings must be in place before the loop runs.
        ObjectMapper mapper = new ObjectMapper();

        // 序列化时写入类型信息，以便反序列化还原具体类型
        // Only JDK, Joda-Time and this project's classes, and arrays, are read back from a type id.
        TypeResolverBuilder<?> typer =
                ObjectMapper.DefaultTypeResolverBuilder.construct(ObjectMapper.DefaultTyping.EVERYTHING,
                        BasicPolymorphicTypeValidator.builder().allowIfSubType("java.").allowIfSubType("org.joda.time.")
                                .allowIfSubType("com.garneno.").allowIfSubTypeIsArray().build());
        // The class id writes the fully qualified class name as the type id, and the validator
        // above must accept that name when a value is read back.
        typer = typer.init(JsonTypeInfo.Id.CLASS, null);
        typer = typer.inclusion(JsonTypeInfo.As.PROPERTY);
        // The builder keeps the later inclusion setting, so each typed value is written as a
        // two-element array of class name and value.
        typer = typer.inclusion(JsonTypeInfo.As.WRAPPER_ARRAY);
        mapper.setDefaultTyping(typer);
        // 支持java8新增的Optional等类型
        mapper.registerModule(new Jdk8Module());
        // JavaTimeModule handles java.time types and JodaModule the Joda-Time types that the
        // validator admits.
        mapper.registerModule(new JavaTimeModule());
        mapper.registerModule(new JodaModule());
        // 解决hibernate多对多等一对多时序列化抛出 no session or session was closed
        mapper.addMixIn(Collection.class, HibernateCollectionMixIn.class);

        Map<String, RedisCacheConfiguration> configMap = new HashMap<>();
        // getDeclaredFields on the runtime class returns only fields that class itself declares.
        // Field order is unspecified but does not matter, because the results go into a map.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            String fieldVal = ReflectUtil.getValue(this, field.getName()).toString();
            // Fields whose value does not start with "ERP" are skipped and get no entry in the
            // map.
            if (fieldVal.startsWith("ERP")) {
                // For example, "ERP:BASIS:PROD" matches here and expires after one day, while
                // "ERP:CONFIG:Action" takes the else branch.
                if (fieldVal.startsWith("ERP:BASIS")) {
                    configMap.put(ReflectUtil.getValue(this, field.getName()).toString(), RedisCacheConfiguration
                            .defaultCacheConfig()
                            .entryTtl(Duration.ofDays(1))
                            .serializeKeysWith(RedisSerializationContext.SerializationPair
                                    .fromSerializer(new StringRedisSerializer()))
                            .serializeValuesWith(RedisSerializationContext.SerializationPair
                                    .fromSerializer(new GenericJackson2JsonRedisSerializer(mapper))));
                } else {
                    // Key and value serialization are the same as in the branch above; only the
                    // lifetime differs, at one hour.
                    configMap.put(ReflectUtil.getValue(this, field.getName()).toString(), RedisCacheConfiguration
                            .defaultCacheConfig()
                            .entryTtl(Duration.ofHours(1))
                            .serializeKeysWith(RedisSerializationContext.SerializationPair
                                    .fromSerializer(new StringRedisSerializer()))
                            .serializeValuesWith(RedisSerializationContext.SerializationPair
                                    .fromSerializer(new GenericJackson2JsonRedisSerializer(mapper))));
                }
            }

        }
        // With the constants declared here, five BASIS names map to one-day configurations and the
        // other 23 names to one-hour configurations.
        return configMap;
    }


}
