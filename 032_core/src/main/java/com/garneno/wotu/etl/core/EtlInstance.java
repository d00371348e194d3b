/*
 * Keeps a static registry of schema definitions and drives startup. scan runs every data source
 * definition class, then every schema definition class, and finally init indexes by key the
 * schemas collected through addSchema. The start and startOnce methods look a schema up and hand
 * it, with an extract name and a ZookeeperService class, to an AbstractJob. All state lives in
 * static collections, so findSchema only sees schemas after init has run.
 */
package com.garneno.wotu.etl.core;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garneno.wotu.ReflectUtil;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.etl.core.job.AbstractJob;
import com.garneno.wotu.etl.core.model.SchemaDsl;

import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EtlInstance {
    private static final Logger log = LoggerFactory.getLogger(EtlInstance.class);
    /**
     * Filled by addSchema while schema classes run during scan; the map below is built from it
     * only when init runs.
     */
    private static final Set<SchemaDsl> SCHEMA_LIST = Sets.newHashSet();
    private static final Map<String, SchemaDsl> SCHEMA_MAP = Maps.newHashMap();
    private static final String PROD = "prod";

    public static void addSchema(SchemaDsl schemaDsl) {
        SCHEMA_LIST.add(schemaDsl);
    }

    public static Set<Map.Entry<String, SchemaDsl>> allSchema() {
        return SCHEMA_MAP.entrySet();
    }

    public static void init() {
        for (SchemaDsl schema : SCHEMA_LIST) {
            // Duplicate keys overwrite each other, and because the set iterates in no fixed order,
            // which schema wins is not defined.
            SCHEMA_MAP.put(schema.getKey(), schema);

            log.info("方案注册: {}", schema.getKey());
        }
    }

    public static SchemaDsl findSchema(String schemaKey) {
        return SCHEMA_MAP.get(schemaKey);
    }

    /**
     * 先运行数据源定义类，再运行方案定义类，最后注册方案
     */
    @SneakyThrows
    public static void scan() {
        // The prefix comes from ZookeeperService.ENV_MAP first and falls back to the
        // PROFILES_ACTIVE environment variable; for example a prefix of prod-east contains prod,
        // so data source classes are scanned from prodDataSource instead of dataSource.
        String prefix = ZookeeperService.ENV_MAP.get("prefix");
        if(StringUtils.isNullOrEmpty(prefix)){
            prefix = System.getenv().get("PROFILES_ACTIVE");
        }
        System.out.println("prefix is "+prefix);
        String dbBasePackage = "dataSource";
        if(StringUtils.isAnyNotBlank(prefix) && prefix.contains(PROD)
                ){
            dbBasePackage = "prodDataSource";
        }
        ClassScanner scanner = new ClassScanner(dbBasePackage, true, s -> true, null);
        for (Class<?> it : scanner.doScanAllClasses()) {
            // Only classes with a public run method and a name free of _closure are used; each
            // needs a public no-argument constructor, and reflection failures propagate unchecked
            // through SneakyThrows.
            if (!it.getName().contains("_closure") && YvanUtil.find(it.getMethods(), n -> "run".equals(n.getName())) != null) {
                Object ds = it.getConstructor().newInstance();
                ReflectUtil.invoke(ds, "run");
            }
        }
        scanner = new ClassScanner("schema", true, s -> true, null);
        for (Class<?> it : scanner.doScanAllClasses()) {
            if (!it.getName().contains("_closure") && YvanUtil.find(it.getMethods(), n -> "run".equals(n.getName())) != null) {
                Object ds = it.getConstructor().newInstance();
                ReflectUtil.invoke(ds, "run");
            }
        }
        init();
    }


    public static void start(Class<?> zkService) throws Exception {
        new AbstractJob<>((Class) zkService).start();
    }

    public static void start(String schemaExtractKey, Class<?> zkService) throws InstantiationException, IllegalAccessException {
        // The key has the form schema@extract and is split at the first @: order@mysql gives
        // schema order and extract mysql; a key with no @ makes substring(0, -1) throw.
        int pos = schemaExtractKey.indexOf("@");
        String schemaName = schemaExtractKey.substring(0, pos);
        String extractName = schemaExtractKey.substring(pos + 1);
        allSchema();
        SchemaDsl schema = findSchema(schemaName);
        if (schema == null) {
            throw new RuntimeException("方案" + schemaExtractKey + "不存在");
        }
        new AbstractJob<>(schema, extractName, (Class) zkService).start();
    }

    public static void startOnce(SchemaDsl schema, String extractKey, Class<?> zkService) throws InstantiationException, IllegalAccessException {
        new AbstractJob<>(schema, extractKey, (Class) zkService).startOnce();
    }

    public static void startOnce(String schemaExtractKey, Class<?> zkService) throws InstantiationException, IllegalAccessException {
        int pos = schemaExtractKey.indexOf("@");
        String schemaName = schemaExtractKey.substring(0, pos);
        String extractName = schemaExtractKey.substring(pos + 1);
        SchemaDsl schema = findSchema(schemaName);
        if (schema == null) {
            throw new RuntimeException("方案" + schemaExtractKey + "不存在");
        }
        new AbstractJob<>(schema, extractName, (Class) zkService).startOnce();
    }


}
