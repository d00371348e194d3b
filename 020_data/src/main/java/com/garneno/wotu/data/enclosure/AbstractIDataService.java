/*
 * Reads, saves and deletes whole trees of MyBatis-Plus entities. Fields marked @Cascade hold one
 * child entity or a List of them, and each child is linked to its parent through the foreign-key
 * column named by the FK of the child class's @SetParentId method. Reads load the root by primary
 * key, or by one chosen column, and then fill the cascade fields depth-first by querying rows
 * whose FK equals the parent key. Saves either insert the whole tree with database-assigned keys
 * or, with assigned keys, update the root and compare keyed maps of stored and supplied rows to
 * pick an update, insert or delete per row. Deletes remove the root and then its children, found
 * by FK, recursively; CascadeParam's ignore tables prune branches on the read and save paths.
 */
package com.garneno.wotu.data.enclosure;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.ReflectionKit;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garneno.wotu.GenericsUtils;
import com.garneno.wotu.data.annotation.Cascade;
import com.garneno.wotu.data.annotation.SetParentId;
import com.garneno.wotu.data.domain.CascadeParam;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.GenericTypeResolver;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public abstract class AbstractIDataService<M extends DataBaseMapper<T>, T> extends ServiceImpl<M, T> implements IDataService<T> {
    private static final String SPLIT = "@@";


    /**
     * Spring resolves T from the concrete subclass's IDataService type argument.
     * resolveTypeArgument returns null when the argument cannot be resolved, so callers may
     * receive null.
     */
    protected Class<T> currentModelClass() {
        return (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), IDataService.class);
    }


    /**
     * @param m:            接口指定泛型
     * @param cascadeParam: 级联参数
     * @return 接口出参泛型对象集合
     * @description 联级查询
     */
    @Override
    public List<T> selectCascade(T m, CascadeParam cascadeParam) {
        // 如果泛型对象为空，则报错
        if (m == null) {
            // A null argument is rejected before any table metadata is read.
            throw new RuntimeException("\u5165\u53c2\u4e3a\u7a7a");
        }
        // 泛型对象主键
        Object id = null;
        // 存储最终结果
        List<T> resultList = null;
        // CascadeParam非必传，但只能二选一
        if ((cascadeParam == null) || (cascadeParam != null) && (cascadeParam.getSpeQueryMap() == null || cascadeParam.getSpeQueryMap().size() == 0)) {
            // 获取表信息, 含主键
            TableInfo tableInfo = TableInfoHelper.getTableInfo(m.getClass());
            // 获取此表对应实体类的主键的属性名称
            String keyProperty = tableInfo.getKeyProperty();
            // 根据主键名称取出实体类此属性的值
            id = ReflectionKit.getFieldValue(m, keyProperty);
            // The key is required only on the by-id path. A caller that supplies speQueryMap may
            // leave the key null, because that path filters on the chosen property instead.
            if (id == null) {
                throw new RuntimeException("\u4e3b\u952e\u4e3a\u7a7a");
            }
        }
        // 获取泛型对象对应的mapper
        DataBaseMapper mapper = null;
        // The mapper is chosen from m's runtime class. The same mapper serves both the column
        // query and the by-id query below.
        mapper = WotuDataUtils.getMapperByObject(m);
        // 如果上级未传递指定查询条件Map,则直接主键查询嵌套对象
        if (cascadeParam != null && (cascadeParam.getSpeQueryMap() != null && cascadeParam.getSpeQueryMap().size() != 0)) {
            // speQueryMap maps an entity property name to a column name. For example, {deptId ->
            // dept_id} queries WHERE dept_id = m.deptId.
            Map<String, String> speQueryMap = cascadeParam.getSpeQueryMap();
            String columnName = "";
            String properyName = "";
            // 取出指定查询的列名和属性名
            for (Map.Entry entry : speQueryMap.entrySet()) {
                properyName = (String) entry.getKey();
                columnName = (String) entry.getValue();
            }
            // 从DB查询出符合条件的对象
            List<T> tempList = mapper.selectList((Wrapper) new QueryWrapper<T>().eq(columnName, ReflectionKit.getFieldValue(m, properyName)));
            // When no row matches, resultList stays null in this branch, whereas the by-id branch
            // returns an empty list. Callers must handle both.
            if (!CollectionUtils.isEmpty(tempList)) {
                // resultList用于存储最初的查询结果
                resultList = new ArrayList<>();
                // Each matching row gets its own cascade tree loaded in place before it is
                // collected.
                for (T mm : tempList) {
                    selectSubObjects(mm, cascadeParam);
                    resultList.add(mm);
                }
            }
        } else {
            // The entity passed in is used only for its key; the returned object is the freshly
            // loaded row, or nothing when the key is absent.
            resultList = new ArrayList<>();
            // 从DB取出真实的dw对象
            m = (T) mapper.selectById((Serializable) id);
            // A missing row yields an empty list rather than an exception.
            if (m != null) {
                // 查询泛型对象的子对象
                selectSubObjects(m, cascadeParam);
                resultList.add(m);
            }
        }
        return resultList;
    }

    /**
     * @param m             接口指定泛型对象
     * @param cascadeParam: 接口入参泛型对象
     * @description 查询子对象
     */
    private <T> void selectSubObjects(T m, CascadeParam cascadeParam) {
        // 获取表信息
        TableInfo tableInfo = TableInfoHelper.getTableInfo(m.getClass());
        // 获取此表对应实体类的主键的属性名称
        String keyProperty = tableInfo.getKeyProperty();
        // 根据主键名称取出实体类此属性的值
        Object id = ReflectionKit.getFieldValue(m, keyProperty);
        // Only fields annotated with @Cascade trigger child queries; id, the key of this object,
        // becomes the FK value those queries match.
        List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(m);
        for (Field field : fieldList) {
            // Recursion ends where an object has no @Cascade fields or no child rows match. Each
            // level issues one query per cascade field.
            if (field.isAnnotationPresent(Cascade.class)) {
                // 判断是否是一对多关联，如果是通过获取泛型Class，如果不是直接获取属性Class
                if (field.getType().isAssignableFrom(List.class)) {
                    // isAssignableFrom(List.class) is true for List and its supertypes, so such a
                    // field is treated as one-to-many and the element type picks the mapper.
                    Class clazz = GenericsUtils.getFieldGenericType(field);
                    // 一对多，field value
                    setSubObjByClazzInDb(m, clazz, id, field, cascadeParam, true);
                } else {
                    // 单个子对象
                    Class clazz = field.getType();
                    // A non-list field is one-to-one, and its declared type picks the mapper.
                    setSubObjByClazzInDb(m, clazz, id, field, cascadeParam, false);
                }
            }
        }
    }

    /**
     * @param m           接口指定泛型对象
     * @param clazz       Clazz类
     * @param id          主键
     * @param field       属性
     * @param isOneToMany 是否是一对多
     * @description 根据类型查询DB并将查询结果设置至主对象属性
     */
    private <T> void setSubObjByClazzInDb(T m, Class clazz, Object id, Field field, CascadeParam cascadeParam, boolean isOneToMany) {
        // 明确该判断要查哪个Mapper
        DataBaseMapper mapper = WotuDataUtils.getMapperByClazz(clazz);
        // 用于查询DB
        String fk = "";
        // 获取该Class所有方法,判断是否有SetParentId注解
        Method[] ms = clazz.getMethods();
        // The FK column comes from the first public method carrying @SetParentId. If none is
        // found, fk stays empty.
        for (Method method : ms) {
            if (method.isAnnotationPresent(SetParentId.class)) {
                fk = method.getAnnotation(SetParentId.class).FK();
                break;
            }
        }
        // 一对多
        if (isOneToMany) {
            // All child rows whose FK column equals the parent key are loaded.
            List<Object> neighborList = mapper.selectList((Wrapper) new QueryWrapper<>().eq(fk, id));
            if (com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isNotEmpty(neighborList)){
                // 为DB中存在的对象
                Object o = neighborList.get(0);
                // 写入关联对象一对多属性,得到表信息
                TableInfo tableInfo = TableInfoHelper.getTableInfo(o.getClass());
                // 从入参中拿到需要忽略的表（可能为空）
                String[] ignoreTableNames = null;
                // The ignore check runs after the query and uses the table of the returned rows,
                // so an ignored table is still read but never attached.
                if (cascadeParam != null) {
                    ignoreTableNames = cascadeParam.getIgnoreTables();
                }
                // 获取当前表名
                String tableName = tableInfo.getTableName();
                // 判断是否是忽略表，如果是则直接返回
                if (ignoreTableNames != null && hasIgnoreTable(tableName, ignoreTableNames)) {
                    // Returning leaves the field at its current value and skips the whole subtree
                    // below it.
                    return;
                }
                // setAccessible is needed because cascade fields may be private.
                field.setAccessible(true);
                try {
                    // The mapper's result list itself becomes the field value.
                    field.set(m, neighborList);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                // Each child recurses with its own key as the parent key for the next level.
                for (Object object : neighborList) {
                    selectSubObjects(object, cascadeParam);
                }
            }
        } else {
            // selectOne expects at most one row matching the FK for a single-child field.
            Object obj = mapper.selectOne((Wrapper) new QueryWrapper<>().eq(fk, id));
            if (obj != null){
                // 得到关联对象的表信息
                TableInfo tableInfo = TableInfoHelper.getTableInfo(obj.getClass());
                // 从入参中拿到需要忽略的表（可能为空）
                String[] ignoreTableNames = null;
                if (cascadeParam != null) {
                    ignoreTableNames = cascadeParam.getIgnoreTables();
                }
                // 获取当前表名
                String tableName = tableInfo.getTableName();
                // 判断是否是忽略表，如果是则直接返回
                if (ignoreTableNames != null && hasIgnoreTable(tableName, ignoreTableNames)) {
                    return;
                }
                field.setAccessible(true);
                try {
                    field.set(m, obj);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                // The single child's own cascade fields are filled the same way.
                selectSubObjects(obj, cascadeParam);
            }
        }
    }

    /**
     * A null CascadeParam sends saveCascade down the insert path, so every key in the tree is
     * generated.
     */
    @Override
    @Transactional
    public void insertCascade(Object k) {
        saveCascade(k,null);
    }

    /**
     * The whole save runs in one Spring transaction, so a RuntimeException from any level rolls
     * back all rows written so far.
     */
    @Override
    @Transactional
    public void saveCascade(Object k, CascadeParam cascadeParam) {
        // 判断传入的Object是否为空
        if (k == null) {
            // Checked first because the table lookup below needs the runtime class.
            throw new RuntimeException("Object\u4e3a\u7a7a ");
        }
        // 获取主对象表信息
        TableInfo tableInfo = TableInfoHelper.getTableInfo(k.getClass());
        // 获取此表对应实体类的主键的属性名称
        String keyProperty = tableInfo.getKeyProperty();
        // 根据主键名称取出实体类此属性的值
        Object id = ReflectionKit.getFieldValue(k, keyProperty);
        // 没有传入cascadeParam或者传入的cascadeParam.addWithPk为false时新增,没有明指定主键都走这行
        if ((cascadeParam == null)) {
            // With no parameter there is no addWithPk flag, so the tree is inserted.
            saveCascadeInsert(k, cascadeParam);
        } else if (cascadeParam != null && !cascadeParam.isAddWithPk()) {
            // addWithPk false also inserts, ignoring any keys the caller set.
            saveCascadeInsert(k, cascadeParam);
        } else {
            // 更新
            // 该boolean用于标识是否存在cascadeParam参数且存在tableNames参数
            boolean hasIgnoreTable = false;
            // In this branch cascadeParam is non-null and addWithPk is true, so keys are taken as
            // assigned.
            if (cascadeParam != null) {
                // 获取当前表名
                String tableName = tableInfo.getTableName();
                // 获取需要忽略的数据表名集合
                String[] tableNames = cascadeParam.getIgnoreTables();
                // An ignored root table skips only the root update below; its children are still
                // compared and written.
                hasIgnoreTable = hasIgnoreTable(tableName, tableNames);
            }
            // 根据主键唯一性，凡是存在的对象都可以用更新语句
            if (!hasIgnoreTable) {
                // 映射到该对象Mapper
                DataBaseMapper mapper = WotuDataUtils.getMapperByObject(k);
                // 更新主对象
                mapper.updateById(k);
            }
            // 用于存储DB查询结果(map存储,建表名@@主键Id@@外键Id为唯一键)
            Map<String, Object> dbMap = new HashMap<>();
            // 递归查询DB中当前对应id嵌套的所有对象并构造该对象对应的Map
            findCasFieldForDB(k, id, dbMap, cascadeParam);
            // 用于各种存储EntityMap(map存储,建表名@@主键Id@@外键Id为唯一键)
            Map<String, Object> entityMap = new HashMap<>();
            // 递归循环获取传递进来的实体对象中所有嵌套属性并构造该对象对应的Map
            findCasFieldForEntity(k, id, entityMap, cascadeParam);
            // The stored snapshot (dbMap) is read before entityMap is built. Building entityMap
            // writes parent keys into the supplied children, but it issues no writes to the
            // database.
            opDiffMap(dbMap, entityMap, cascadeParam);
        }
    }

    /**
     * Applies the difference between stored and supplied rows. Keys present in both are updated,
     * supplied-only keys are inserted and stored-only keys are deleted. Reaching it only through
     * saveCascade's assigned-key branch guarantees cascadeParam is non-null.
     */
    private void opDiffMap(Map<String, Object> dbMap, Map<String, Object> entityMap, CascadeParam cascadeParam) {
        // Stored keys are listed first, then supplied keys, and the set drops repeats, so
        // stored-only rows are handled before supplied-only rows.
        Set set = new HashSet();
        List<String> tempList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        Set<String> oldSet = dbMap.keySet();
        Set<String> newSet = entityMap.keySet();
        for (String str : oldSet) {
            tempList.add(str);
        }
        for (String str : newSet) {
            tempList.add(str);
        }
        for (String s : tempList) {
            if (set.add(s)){
                keyList.add(s);
            }
        }
        // One ignore list filters every key, so a row of an ignored table is never written even if
        // both maps hold it.
        String[] tableNames = cascadeParam.getIgnoreTables();
        for (String key : keyList) {
            // Splitting yields [table, pk, parentId]. A child moved from parent 2 to parent 3
            // gives "t@@5@@2" (stored only) and "t@@5@@3" (supplied only), so it is deleted and
            // then re-inserted.
            String[] keyArray = key.split(SPLIT);
            // 如果有忽略的表名,则直接跳过当前key对应键值对
            String tableName = keyArray[0];
            if (tableNames != null && tableNames.length > 0){
                if (hasIgnoreTable(tableName,tableNames)){
                    continue;
                }
            }
            // 主键
            String pk = keyArray[1];
            // 外键
            String fk = keyArray[2];
            // 数据库操作者
            DataBaseMapper mapper = null;
            Object object = null;
            // 如果DB中存在该对象且entity中也存在该对象,update
            if (dbMap.get(key) != null && entityMap.get(key) != null) {
                object = entityMap.get(key);
                mapper = WotuDataUtils.getMapperByObject(object);
                int isAccessSuccess = mapper.updateById(object);
                // Zero affected rows throws, which rolls back the surrounding transaction.
                if (isAccessSuccess == 0) {
                    throw new RuntimeException(object.getClass().getName() + "\u66f4\u65b0\u5931\u8d25");
                }
            } else if (dbMap.get(key) == null && entityMap.get(key) != null) {
                // 如果DB中不存在该对象且entity中存在该对象,insert
                object = entityMap.get(key);
                mapper = WotuDataUtils.getMapperByObject(object);
                // The row exists only in the supplied tree, so it is inserted with its current
                // key.
                mapper.insert(object);
            } else if (dbMap.get(key) != null && entityMap.get(key) == null) {
                // 如果DB中存在该对象且entity中不存在该对象,del
                object = dbMap.get(key);
                mapper = WotuDataUtils.getMapperByObject(object);
                // The row exists only in the database, so it is removed using the pk text taken
                // from the key.
                mapper.deleteById(pk);
            }
        }
    }

    /**
     * @param k:        主对象
     * @param parentId: 主对象ID
     * @param map       主key,次key:subObj
     * @description 查询实体对象Id嵌套的所有对象
     */
    private <K> void findCasFieldForEntity(K k, Object parentId, Map<String, Object> map, CascadeParam cascadeParam) {
        // Walks the supplied tree and records every cascade child under the same key format the
        // stored snapshot uses, so identical rows share a key. It also writes the parent key into
        // each child.
        if (k == null) {
            throw new RuntimeException("Object\u4e3a\u7a7a");
        }
        List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(k);
        // cascadeParam must be non-null here, since its ignore list and flag are read directly.
        String[] tableNames = cascadeParam.getIgnoreTables();
        try {
            for (Field field : fieldList) {
                // The ignore check uses the table of the declared child type, before the field
                // value is read, so ignored branches are never entered.
                if (field.isAnnotationPresent(Cascade.class)) {
                    if (field.getType().isAssignableFrom(List.class)) {
                        Class clazz = GenericsUtils.getFieldGenericType(field);
                        TableInfo cascadeTableInfo = TableInfoHelper.getTableInfo(clazz);
                        // 判断当前子对象所在表名是否需要忽略，如果是则直接跳过本次循环
                        boolean hasIgnoreTable = hasIgnoreTable(cascadeTableInfo.getTableName(), tableNames);
                        if (hasIgnoreTable) {
                            continue;
                        }
                        // A null list, like an empty one, adds no entry, so stored child rows are deleted.
                        List<Object> objectList = (List<Object>) ReflectionKit.getFieldValue(k, field.getName());
                        if (objectList == null) {
                            continue;
                        }
                        for (Object object : objectList) {
                            TableInfo tableInfo = TableInfoHelper.getTableInfo(object.getClass());
                            String keyProperty = tableInfo.getKeyProperty();
                            Object pk = ReflectionKit.getFieldValue(object, keyProperty);
                            // When keys are not assigned, each child receives a fresh IdWorker id,
                            // written into its first @TableId field, and the map key uses that new
                            // id.
                            if (!cascadeParam.isAddWithPk()) {
                                pk = IdWorker.getId();
                                List<Field> tableInfoFieldList = WotuDataUtils.getAllFieldListByObj(object);
                                if (org.apache.commons.collections.CollectionUtils.isNotEmpty(tableInfoFieldList)) {
                                    for (Field field1 : tableInfoFieldList) {
                                        if (field1.isAnnotationPresent(TableId.class)) {
                                            field1.setAccessible(true);
                                            field1.set(object, pk);
                                            break;
                                        }
                                    }
                                }
                            }
                            // 给子对象设置父对象Id
                            Method[] ms = object.getClass().getMethods();
                            // The first @SetParentId method receives the parent key, so the child
                            // row points at this parent before it is stored.
                            for (Method m : ms) {
                                if (m.isAnnotationPresent(SetParentId.class)) {
                                    m.invoke(object, parentId);
                                    break;
                                }
                            }
                            String tableName = tableInfo.getTableName();
                            // The parentId part of the key makes the same child under two
                            // different parents two distinct entries.
                            map.put(tableName + SPLIT + pk + SPLIT + parentId, object);
                            // The child's own key becomes the parent key for its descendants.
                            findCasFieldForEntity(object, pk, map, cascadeParam);
                        }
                    } else {
                        Class clazz = field.getType();
                        TableInfo cascadeTableInfo = TableInfoHelper.getTableInfo(clazz);
                        // 判断当前子对象所在表名是否需要忽略，如果是则直接跳过本次循环
                        boolean hasIgnoreTable = hasIgnoreTable(cascadeTableInfo.getTableName(), tableNames);
                        if (hasIgnoreTable) {
                            continue;
                        }
                        // A null single child adds no entry, so a stored child row is deleted.
                        Object object = ReflectionKit.getFieldValue(k, field.getName());
                        if (object == null) {
                            continue;
                        }
                        TableInfo tableInfo = TableInfoHelper.getTableInfo(object.getClass());
                        String keyProperty = tableInfo.getKeyProperty();
                        Object pk = ReflectionKit.getFieldValue(object, keyProperty);
                        // Same key replacement as in the list branch when keys are not assigned.
                        if (!cascadeParam.isAddWithPk()) {
                            pk = IdWorker.getId();
                            List<Field> tableInfoFieldList = WotuDataUtils.getAllFieldListByObj(object);
                            if (org.apache.commons.collections.CollectionUtils.isNotEmpty(tableInfoFieldList)) {
                                for (Field field1 : tableInfoFieldList) {
                                    if (field1.isAnnotationPresent(TableId.class)) {
                                        field1.setAccessible(true);
                                        field1.set(object, pk);
                                        break;
                                    }
                                }
                            }
                        }
                        // 给子对象设置父对象Id
                        Method[] ms = object.getClass().getMethods();
                        // Only the first annotated setter is invoked, matching how the FK is found
                        // when reading.
                        for (Method m : ms) {
                            if (m.isAnnotationPresent(SetParentId.class)) {
                                m.invoke(object, parentId);
                                break;
                            }
                        }
                        String tableName = tableInfo.getTableName();
                        // Same key format as the stored snapshot, so an unchanged child matches
                        // its row.
                        map.put(tableName + SPLIT + pk + SPLIT + parentId, object);
                        findCasFieldForEntity(object, pk, map, cascadeParam);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Reflection failures become unchecked exceptions, which roll back the caller's
            // transaction.
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param k  主对象
     * @param id 对象Id
     * @description 将DB中查询结果递归放入map
     */
    private <K> void findCasFieldForDB(K k, Object id, Map<String, Object> map, CascadeParam cascadeParam) {
        // Builds the stored snapshot for the diff. Unlike the entity walk, it reads no field
        // values; only the declared child types and the parent key drive the queries.
        if (k == null) {
            throw new RuntimeException("Object\u4e3a\u7a7a");
        }
        List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(k);
        // cascadeParam must be non-null here, as its ignore list is read directly.
        String[] tableNames = cascadeParam.getIgnoreTables();
        for (Field field : fieldList) {
            if (field.isAnnotationPresent(Cascade.class)) {
                // 一对多,为多个对象
                if (field.getType().isAssignableFrom(List.class)) {
                    Class clazzCascade = GenericsUtils.getFieldGenericType(field);
                    TableInfo cascadeTableInfo = TableInfoHelper.getTableInfo(clazzCascade);
                    // 判断当前子对象所在表名是否需要忽略，如果是则直接跳过本次循环
                    boolean hasIgnoreTable = hasIgnoreTable(cascadeTableInfo.getTableName(), tableNames);
                    if (hasIgnoreTable) {
                        continue;
                    }
                    // Children are fetched by the List element type, with the parent key as the FK
                    // value.
                    prepareSubObjByClazzForDb(clazzCascade, id, map, cascadeParam);

                } else {
                    // 单个子对象
                    Class clazzCascade = field.getType();
                    TableInfo cascadeTableInfo = TableInfoHelper.getTableInfo(clazzCascade);
                    // 判断当前子对象所在表名是否需要忽略，如果是则直接跳过本次循环
                    boolean hasIgnoreTable = hasIgnoreTable(cascadeTableInfo.getTableName(), tableNames);
                    if (hasIgnoreTable) {
                        continue;
                    }
                    // A single child is fetched by the same FK query as a list, so every matching
                    // row enters the map.
                    prepareSubObjByClazzForDb(clazzCascade, id, map, cascadeParam);
                }
            }
        }
    }

    /**
     * @param clazz 子对象类型
     * @param id    父对象Id
     * @param map:  存储DB查询结果
     * @description 查询DB组装DbMap
     */
    private void prepareSubObjByClazzForDb(Class clazz, Object id, Map<String, Object> map, CascadeParam cascadeParam) {
        // 通过类型获取Mapper
        DataBaseMapper mapper = WotuDataUtils.getMapperByClazz(clazz);
        // 用于查询DB
        String fk = "";
        // 先查本类声明的方法,判断是否有SetParentId注解
        Method[] ms = clazz.getDeclaredMethods();
        // Methods declared on the class itself are searched first for @SetParentId.
        for (Method m : ms) {
            if (m.isAnnotationPresent(SetParentId.class)) {
                fk = m.getAnnotation(SetParentId.class).FK();
                break;
            }
        }
        // 本类未找到时再查所有公有方法(含继承)
        if (StringUtils.isEmpty(fk)) {
            // Falls back to all public methods, including inherited ones, when the class declares
            // none. If neither search finds one, fk stays empty.
            Method[] ms1 = clazz.getMethods();
            for (Method m : ms1) {
                if (m.isAnnotationPresent(SetParentId.class)) {
                    fk = m.getAnnotation(SetParentId.class).FK();
                    break;
                }
            }
        }
        // Loads every stored child of the given parent for this type.
        List<Object> neighborList = mapper.selectList((Wrapper) new QueryWrapper<>().eq(fk, id));
        if (com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isNotEmpty(neighborList)) {
            for (Object object : neighborList) {
                TableInfo tableInfo = TableInfoHelper.getTableInfo(object.getClass());
                String keyProperty = tableInfo.getKeyProperty();
                Object pk = ReflectionKit.getFieldValue(object, keyProperty);
                String tableName = tableInfo.getTableName();
                // 准备DB中的id
                map.put(tableName + SPLIT + pk + SPLIT + id, object);
                // Recurses with the child's key, so grandchildren are keyed under their own
                // parent.
                findCasFieldForDB(object, pk, map, cascadeParam);
            }
        }
    }

    /**
     * @param obj          待新增对象
     * @param cascadeParam 级联参数
     * @description 级联新增,主键由数据库生成
     */
    private void saveCascadeInsert(Object obj, CascadeParam cascadeParam) {
        // Inserts obj, then its cascade children depth-first. A parent is always inserted before
        // its children so that its new key exists when they receive it.
        if (obj == null) {
            throw new RuntimeException("Object\u4e3a\u7a7a");
        }
        // 数据库操作者(用于获取操作结果)
        DataBaseMapper mapper = null;
        // 获取表信息,含主键
        TableInfo tableInfo = TableInfoHelper.getTableInfo(obj.getClass());
        // 当前表表名
        String tableName = tableInfo.getTableName();
        // 当前表是否需要忽略的表,默认非忽略表
        boolean hasIgnoreTable = false;
        // An ignored table returns before the insert, so neither the object nor anything below it
        // is written.
        if (cascadeParam != null) {
            hasIgnoreTable = hasIgnoreTable(tableName,cascadeParam.getIgnoreTables());
        }
        // 当前表时忽略表,直接返回
        if (hasIgnoreTable) {
            return;
        }
        // 获取主键名称
        String keyProperty = tableInfo.getKeyProperty();
        // 获取主键名称实例
        Object id = ReflectionKit.getFieldValue(obj, keyProperty);
        // 获取dw所有field实例,用于设置dw主键为null以便自增
        List<Field> tableFieldInfoList = WotuDataUtils.getAllFieldListByObj(obj);
        // 构造主键field
        Field pkField = null;
        try {
            // Matches the key field by name, ignoring case. If several fields match, the last one
            // wins.
            for (Field field : tableFieldInfoList) {
                if (field.getName().equalsIgnoreCase(keyProperty)) {
                    // 取出主键属性
                    pkField = field;
                }
            }
            // Without a matching field, the key cannot be cleared, so the insert is refused.
            if (pkField == null) {
                throw new RuntimeException("\u4e3b\u952e\u672a\u627e\u5230");
            }
            pkField.setAccessible(true);
            // Clearing the key lets the insert assign a new one; any caller-supplied key is
            // discarded.
            pkField.set(obj, null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("\u4e3b\u952e\u672a\u8bbe\u7f6e\u4e3apk");
        }
        // 对标Mapper,新增(至DB中)
        mapper = WotuDataUtils.getMapperByObject(obj);
        // MyBatis-Plus writes the assigned key back into obj on insert, which is why the key is
        // read again on the next line.
        int isAccessSuccess = mapper.insert(obj);
        // 更新对象主键
        id = ReflectionKit.getFieldValue(obj, keyProperty);
        // Zero inserted rows throws, rolling back the transaction begun by saveCascade.
        if (isAccessSuccess == 0){
            throw new RuntimeException("\u66f4\u65b0\u5931\u8d25");
        }
        // 遍历需要处理的对象属性
        for (Field fti : tableFieldInfoList) {
            // 拿到一个存在Cascade注解的字段
            if (fti.isAnnotationPresent(Cascade.class)) {
                // Makes the cascade field readable even when it is private.
                fti.setAccessible(true);
                // 子对象的type
                fti.getType();
                // 取所有的该对象
                Object subObject = ReflectionKit.getFieldValue(obj, fti.getName());
                // 嵌套所有对象都为空时,无需嵌套新增该字段
                if (subObject != null) {
                    // A List value is one-to-many; any other non-null value is treated as one
                    // child.
                    if (subObject instanceof List) {
                        // 进来就算一对多
                        List<Object> list = (List<Object>) subObject;
                        int length = list.size();
                        Method[] subMethods = null;
                        // Each element first gets the new parent key, then is inserted through the
                        // recursive call.
                        for (int i = 0; i < length; i++) {
                            Object tempObj = list.get(i);
                            subMethods = tempObj.getClass().getMethods();
                            // Every method with @SetParentId is invoked; this loop has no break,
                            // unlike the lookups elsewhere.
                            for (Method subMethod : subMethods) {
                                // 获取所有的A的set_B_id
                                if (null != subMethod.getAnnotation(SetParentId.class)) {
                                    try {
                                        subMethod.invoke(tempObj, id);

                                    } catch (IllegalAccessException e) {
                                        // The reflective failure is printed, then replaced by a
                                        // RuntimeException.
                                        e.printStackTrace();
                                        throw new RuntimeException("\u672a\u6307\u5b9aSetParentId\u65b9\u6cd5");
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                        throw new RuntimeException("\u672a\u6307\u5b9aSetParentId\u65b9\u6cd5");
                                    }
                                }
                            }
                            // The recursive call clears the child's key and inserts it, then
                            // continues into its own children.
                            saveCascadeInsert(tempObj, cascadeParam);
                        }
                    } else {
                        // 走这里就算单个子对象
                        Method[] subMethods = null;
                        // The single child is handled like one list element.
                        subMethods = subObject.getClass().getMethods();
                        for (Method subMethod : subMethods) {
                            // 获取所有的A的set_B_id
                            if (null != subMethod.getAnnotation(SetParentId.class)) {
                                try {
                                    // Passes the key the parent received at insert.
                                    subMethod.invoke(subObject, id);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                    throw new RuntimeException("\u672a\u6307\u5b9aSetParentId\u65b9\u6cd5");
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                    throw new RuntimeException("\u672a\u6307\u5b9aSetParentId\u65b9\u6cd5");
                                }
                            }
                        }
                        // 确定处理子对象
                        saveCascadeInsert(subObject, cascadeParam);
                    }
                }
            }
        }
    }

    /**
     * @description 级联新增, 使用指定主键
     */
    @Override
    @Transactional
    public void addCascadeByAssignPk(Object obj) {
        // A new CascadeParam has no ignore tables here; only addWithPk is set.
        CascadeParam cascadeParam = new CascadeParam();
        // Setting addWithPk sends saveCascade to the branch that updates and compares rows,
        // keeping every supplied key.
        cascadeParam.setAddWithPk(true);
        // Runs inside saveCascade's transaction.
        saveCascade(obj,cascadeParam);
    }

    /**
     * @description 级联删除
     */
    @Override
    @Transactional
    public void deleteCascadeById(Object object) {
        // true deletes the root row first. Its children are then found through their FK and each
        // is deleted by the same method.
        deleteCasById(object, true);
    }

    /**
     * @description TableNames中是否含有指定表名(忽略大小写)
     *
     */
    private boolean hasIgnoreTable(String tableName, String[] tableNames) {
        // 该变量用于存储结果
        boolean hasTable = false;
        // A null or empty list means nothing is ignored.
        if (tableNames != null && tableNames.length > 0) {
            // 如果当前表名是空，也直接返回结果
            if (StringUtils.isEmpty(tableName)) {
                // An empty table name never matches, even when names are listed.
                return hasTable;
            }
            // 遍历忽略表数组用比较表名
            for (String str : tableNames) {
                // The comparison ignores case, so "Order" matches "order".
                if (str.equalsIgnoreCase(tableName)) {
                    hasTable = true;
                    return hasTable;
                }
            }
        }
        return hasTable;
    }

    /**
     * Deletes only the children of object, leaving the object itself in place. Keys null, -1 and 0
     * return quietly, and a present key must be a Long.
     */
    private void deleteCasByIdWithoutSel(Object object) {
        if (object == null) {
            throw new RuntimeException("Object\u4e3a\u7a7a");
        }
        // 根据对象带出表名称及主键名称
        TableInfo tableInfo = TableInfoHelper.getTableInfo(object.getClass());
        // 取出主键名称
        String keyProperty = tableInfo.getKeyProperty();
        // 取出主键名称实例
        Object id = ReflectionKit.getFieldValue(object, keyProperty);
        if (id == null || (Long) id == -1 || (Long) id == 0) {
            return;
        }
        // false keeps the object's own row and deletes only its descendants.
        deleteCasById(object, false);
    }

    /**
     * @param object      待删除对象
     * @param isDeleteSel 是否删除对象自身
     * @description 级联删除子对象
     */
    private void deleteCasById(Object object, boolean isDeleteSel) {
        // Deletes object's row when isDeleteSel is true, then deletes children along every
        // @Cascade field. The key must be a Long, because children are looked up by a Long parent
        // key.
        if (object == null) {
            throw new RuntimeException("Object\u4e3a\u7a7a");
        }
        // 根据对象带出表名称及主键名称
        TableInfo tableInfo = TableInfoHelper.getTableInfo(object.getClass());
        // 取出主键名称
        String keyProperty = tableInfo.getKeyProperty();
        // 取出主键名称实例
        Object id = ReflectionKit.getFieldValue(object, keyProperty);
        // A missing key throws before any row is touched.
        if (id == null) {
            throw new RuntimeException("\u672a\u6307\u5b9a\u4e3b\u952e");
        }

        // 数据库操作者(用于获取操作结果)
        DataBaseMapper mapper = null;
        // 获取dw所有field实例
        List<Field> tableFieldInfoList = ReflectionKit.getFieldList(object.getClass());
        // 构造需要重点检查的field实例集合
        List<Field> subFieldList = new ArrayList<>();
        // Only @Cascade fields are collected; they drive the child deletes.
        for (Field fti : tableFieldInfoList) {
            if (fti.isAnnotationPresent(Cascade.class)) {
                subFieldList.add(fti);
            }
        }
        // The mapper is chosen from the object's runtime class.
        mapper = WotuDataUtils.getMapperByObject(object);
        // 删除主对象
        if (isDeleteSel) {
            // The parent row is removed before its children are looked up, and the whole delete
            // shares the caller's transaction.
            mapper.deleteById((Serializable) id);
        }
        // 构造查到的所有需要删除的对象集合
        for (Field casField : subFieldList) {
            // Each cascade field leads to its own FK query and recursive deletes.
            findObjectsByCasField(casField, (Long) id);
        }
    }


    /**
     * @param obj
     * @return 主键value
     * @description 取出主键value
     */
    private Object getId(Object obj) {
        // Returns the value of the field TableInfo names as the primary key, for example 5 for an
        // entity whose key is 5.
        if (obj == null) {
            throw new RuntimeException("Object\u4e3a\u7a7a");
        }
        // 获取表信息,含主键
        TableInfo tableInfo = TableInfoHelper.getTableInfo(obj.getClass());
        // 获取主键名称
        String keyProperty = tableInfo.getKeyProperty();
        // 获取主键名称实例
        Object id = ReflectionKit.getFieldValue(obj, keyProperty);
        // 返回主键对象
        return id;
    }

    /**
     * @param parentCasField 父对象的级联属性
     * @param parentId       父对象Id
     * @description 通过Field查出对应的子对象并级联删除
     */
    private void findObjectsByCasField(Field parentCasField, Long parentId) {
        // Finds the children of one cascade field by FK and deletes each of them with its own
        // subtree.
        try {
            // 数据库操作者(用于获取操作结果)
            DataBaseMapper mapper = null;
            // 外键列名
            String fk = "";
            // 通过类型反射获取dw类型
            Class clazz = parentCasField.getType();
            // 子对象实例
            Object subObj = null;
            // 一对多B
            if (clazz.isAssignableFrom(List.class)) {
                //获取当前的成员变量
                parentCasField.setAccessible(true);
                //获取成员变量的泛型类型
                Type genericReturnType = parentCasField.getGenericType();
                //转为参数化类型
                ParameterizedType parameterizedType = (ParameterizedType) genericReturnType;
                //获取具体的泛型类数组
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                //获取具体的泛型的class类
                Type type = actualTypeArguments[0];
                // The List's type argument must be a plain class, such as List<Child>; a wildcard
                // or nested generic fails this cast.
                Class<?> actualTypeArgument = (Class<?>) type;
                // 泛型具体类型的class名
                String className = actualTypeArgument.getName();
                // The element class is resolved again by name before it is instantiated.
                Class elementClass = Class.forName(className);
                // A no-argument constructor is required. The instance serves only to choose the
                // mapper and read its methods.
                subObj = elementClass.getDeclaredConstructor().newInstance();
            } else {
                // 多对一A(由于未对泛型及接口等其它类型作处理,默认情况下为多对一)
                subObj = clazz.getConstructor().newInstance();
            }
            // 获取该Class所有方法,判断是否有SetParentId注解
            Method[] ms = subObj.getClass().getMethods();
            // 根据子对象生成其对应的mapper
            mapper = WotuDataUtils.getMapperByObject(subObj);
            // The first @SetParentId method on the child type names the FK column.
            for (Method method : ms) {
                if (method.isAnnotationPresent(SetParentId.class)) {
                    fk = method.getAnnotation(SetParentId.class).FK();
                    // 回显外键,跳出循环
                    break;
                }
            }
            // 根据外键查询所有子对象
            List<Object> neighborList = mapper.selectList((Wrapper) new QueryWrapper<>().eq(fk, parentId));
            // An empty result ends the recursion for this field.
            if (com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isNotEmpty(neighborList)) {
                for (Object needDeleteObject : neighborList) {
                    // deleteCascadeById removes each child row and then recurses into that child's
                    // own cascade fields, all inside the caller's transaction.
                    deleteCascadeById(needDeleteObject);
                }
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a fixed text to standard output. No other method shown here calls it.
     */
    public void aaa(){
        System.out.println("111");
    }

}
