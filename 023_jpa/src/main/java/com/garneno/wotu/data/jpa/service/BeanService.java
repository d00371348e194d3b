/*
 * Fills in entity fields by reflection through two public entry points. lookUp walks every field
 * of an object: for a @LookupQuery field it gets a Spring bean of the named class, calls the named
 * method with values read from the entity's own properties and stores the return value in the
 * field, and for a @Cascade field it repeats the walk on the nested object or on each list
 * element. fillDictInfo writes a dictionary item name into each @DictInfo field, looked up by a
 * code property. It checks Redis first and falls back to a DataBaseRepository query, whose hit is
 * cached for 240 minutes. Caught reflection and Redis errors are printed, and the field keeps its
 * current value.
 */
package com.garneno.wotu.data.jpa.service;

import com.baomidou.mybatisplus.core.toolkit.ReflectionKit;
import com.garneno.wotu.Conv;
import com.garneno.wotu.ReflectUtil;
import com.garneno.wotu.data.annotation.Cascade;
import com.garneno.wotu.data.annotation.DictInfo;
import com.garneno.wotu.data.annotation.LookupQuery;
import com.garneno.wotu.data.enclosure.DataBaseMapper;
import com.garneno.wotu.data.enclosure.SpringUtil;
import com.garneno.wotu.data.enclosure.WotuDataUtils;
import com.garneno.wotu.data.jpa.DataBaseRepository;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Bean 属性填充 service
 *
 *
 */
@Service("jpaBeanService")
@Repository
public class BeanService {
    /**
     * Cache for dictionary item names, read and written only by the dictionary fill path; a Redis
     * failure is tolerated there and treated as a miss.
     */
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    private static final String SPLIT = "@@";
    /**
     * Lifetime in minutes of a cached dictionary name read from the database; 240 minutes is four
     * hours.
     */
    private static final int EXPIRE_MINUTES = 240;

    /**
     * 反射实体属性值：处理@LookupQuery 和 @Cascade
     * @param t entity
     */
    public <T> void lookUp(T t) {
        // A null entity is ignored, which also ends the @Cascade recursion at null fields and null
        // list elements.
        if (t != null) {
            List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(t);
            for (Field field : fieldList) {
                if (field.isAnnotationPresent(LookupQuery.class)) {
                    field.setAccessible(true);
                    // When clazz is left as Object.class, the class is loaded by name from
                    // className; if loading fails the stack trace is printed and clazz stays
                    // Object.class, which then lands in the no-annotation branch and skips this
                    // field's lookup.
                    Class clazz = field.getAnnotation(LookupQuery.class).clazz();
                    //未指定clazz时根据className加载对应的Class
                    String className = "";
                    if (clazz == null) {
                        className = field.getAnnotation(LookupQuery.class).className();
                        try {
                            clazz = Class.forName(className);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (clazz != null && clazz.equals(Object.class)) {
                        className = field.getAnnotation(LookupQuery.class).className();
                        try {
                            clazz = Class.forName(className);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The lookup class decides how the method is called: a @Service class gets one
                    // Map of parameters, while a @Mapper class gets the parameter values as
                    // positional arguments.
                    boolean isService = false;
                    //获取对应的Class对象，则必须要加@Service或者@Mapper注解
                    if (clazz.isAnnotationPresent(Service.class)) {
                        //是service层， 则通过类型从容器获取bean调用， 方法头参数为Map
                        isService = true;
                    } else if (clazz.isAnnotationPresent(Mapper.class)) {
                       //是mapper层， 则通过类型从容器获取bean调用，直接传入参数值
                        isService = false;
                    } else {
                        //未加上Service或Mapper注解
                        System.out.println(field.getName() + "对应lookup class未加上@Service或@Mapper注解");
                        // Skips the lookup of this field only; later fields and @Cascade still run.
                        clazz = null;
                    }
                    //调用方法名
                    String methodName = field.getAnnotation(LookupQuery.class).methodName();
                    //需要传的参数属性字段 params
                    String[] params = field.getAnnotation(LookupQuery.class).params();
                    // The lookup runs only with a usable class and a non-empty methodName;
                    // otherwise the field keeps its current value.
                    if (clazz != null && !clazz.equals(Object.class) && !StringUtils.isEmpty(methodName)) {
                        try {
                            //spring容器
                            Object object = SpringUtil.getBean(clazz);
                            Method method = null;
                            if (isService){
                                //对应的service层方法一般头参数为Map，则需要我们通过反射自己构建对应的Map
                                method = clazz.getMethod(methodName, Map.class);
                                // With no params, null is passed as the Map argument, not an empty
                                // map.
                                Map paramMap = null;
                                if (params != null && params.length > 0) {
                                    //构建Map
                                    paramMap = new HashMap();
                                    for (String param : params) {
                                        //直接获取t对象中对应属性名的值，放入Map中
                                        PropertyDescriptor pd = new PropertyDescriptor(param, t.getClass());
                                        Method readMethod = pd.getReadMethod();
                                        if(readMethod != null){
                                            // Map keys are the names exactly as written in params,
                                            // e.g. params {"deptId"} yields {deptId=value of
                                            // getDeptId()}.
                                            paramMap.put(param, readMethod.invoke(t));
                                        }
                                    }
                                }
                                //构建好Map 调用方法填充参数
                                Object returnObj = method.invoke(object, paramMap);
                                //方法执行后的return返回值填充到字段中
                                field.set(t, returnObj);
                            }else{
                                //mapper层调用，直接传入指定参数
                                Method[] methodArray = clazz.getMethods();
                                // Takes the first public method whose name matches ignoring case,
                                // so among overloads the pick is not fixed. The values of the
                                // properties of t named in params become the argument list, one
                                // per entry. If no name matches, NoSuchMethodException is thrown.
                                method = Arrays.stream(methodArray).filter( m->methodName.equalsIgnoreCase(m.getName())).findFirst().orElseThrow(() -> new NoSuchMethodException(methodName));
                                //读取t中params对应的属性值作为方法参数
                                Object[] args = new Object[params.length];
                                // Arguments follow the order of params, so that order must match
                                // the parameter order of the chosen mapper method. A count or type
                                // mismatch makes invoke throw IllegalArgumentException, which is
                                // not caught here.
                                for (int i = 0; i < params.length; i++) {
                                    Method readMethod = new PropertyDescriptor(params[i], t.getClass()).getReadMethod();
                                    args[i] = readMethod != null ? readMethod.invoke(t) : null;
                                }
                                // The return value is stored as it is; if its type does not fit
                                // the field, field.set throws IllegalArgumentException out of
                                // lookUp.
                                Object returnObj = method.invoke(object, args);
                                //方法执行后的return返回值填充到字段中
                                field.set(t, returnObj);
                            }
                        } catch (NoSuchMethodException e) {
                            // Only these checked reflection failures are caught. Each one is
                            // printed, and processing goes on with @Cascade for this field and
                            // then with the next field.
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IntrospectionException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // @Cascade is checked after @LookupQuery on the same field, so a value that a
                // lookup has just filled in is walked as well.
                if (field.isAnnotationPresent(Cascade.class)) {
                    //检测是否有@Cascade注解的字段，递归处理
                    if (ReflectionKit.getFieldValue(t, field.getName()) instanceof List) {
                        // Each element is walked on its own, and null elements pass through the
                        // null check at the top. The continue keeps the list itself from being
                        // passed to lookUp.
                        List<Object> objectList = (List<Object>) ReflectionKit.getFieldValue(t, field.getName());
                        if (!CollectionUtils.isEmpty(objectList)) {
                            for (Object o : objectList) {
                                lookUp(o);
                            }
                        }
                        continue;
                    }
                    // Any other value, including null, is walked as a single nested entity.
                    Object object = ReflectionKit.getFieldValue(t, field.getName());
                    lookUp(object);
                }
            }
        }
    }

    /**
     * 设置动态字典
     * @param t entity
     * @param <T>
     */
    public <T> void fillDictInfo(T t) {
        //为添加@DictInfo注解的属性填充相应的字典项名称
        setDictValueForObject(t);
    }

    /**
     * 填充字典
     * @param obj
     */
    private void setDictValueForObject(Object obj) {
        //对添加了@DictInfo注解的属性，先从redis取字典项名称，取不到再到数据库查询并写入redis
        List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(obj);
        DataBaseMapper dictMapper = null;
        // Reassigned for each annotated field, since each field may name a different repository
        // bean.
        DataBaseRepository dataBaseRepository = null;
        //这里没有对字段类型做判断
        if (!CollectionUtils.isEmpty(fieldList)) {
            for (Field field : fieldList) {
                if (field.isAnnotationPresent(DictInfo.class)) {
                    //根据dataBaseRepositoryName获取对应的Repository查询字典
                    String dataBaseRepositoryName = field.getAnnotation(DictInfo.class).dataBaseRepositoryName();
                    String dictCodeValue = field.getAnnotation(DictInfo.class).dictCodeValue();
                    String dictCodeColumnName = field.getAnnotation(DictInfo.class).dictCodeColumnName();
                    String dictItemCodeColumnName = field.getAnnotation(DictInfo.class).dictItemCodeColumnName();
                    String dictItemNamePropertyName = field.getAnnotation(DictInfo.class).dictItemNamePropertyName();
                    String codePropertyName = field.getAnnotation(DictInfo.class).codePropertyName();
                    //获取obj中值为codePropertyName的属性值
                    Object fieldValueObject = ReflectionKit.getFieldValue(obj, codePropertyName);
                    if (fieldValueObject != null) {
                        // The repository is fetched by bean name and type; if none is returned,
                        // this field is skipped.
                        dataBaseRepository = (DataBaseRepository) SpringUtil.getBean(dataBaseRepositoryName, DataBaseRepository.class);
                        if (dataBaseRepository != null) {
                            //确定唯一
                            String key = dictCodeValue + SPLIT + fieldValueObject.toString();
                            Object cacheObj = null;
                            // A Redis error is printed and treated as a cache miss, so the
                            // database is still queried.
                            try {
                                //尝试从redis里面取出
                                cacheObj = stringRedisTemplate.opsForValue().get(key);
                            } catch (Exception e) {
                                //redis没有开启或连接失败
                                e.printStackTrace();
                            }
                            //缓存中取到的情况下则放入field字段
                            if (cacheObj != null) {
                                // A hit is the string stored by the database path below, and no
                                // query is made for this field.
                                ReflectUtil.setValue(obj, field.getName(), cacheObj);
                                //注入成功，进行下一个
                                continue;
                            }
                            //----------先填写dictItemInfo的信息，绑定example，根据example到数据库中查找
                            //1.构造一个空实体，查询条件是个实体
                            DictItemInfo dictItemInfo = new DictItemInfo();
                            // Both key properties are set on the probe, and Example.of with its
                            // default matcher ignores null properties, so findOne matches on this
                            // dictionary code and item code together. If more than one row
                            // matches, Spring Data throws IncorrectResultSizeDataAccessException,
                            // which is not caught here.
                            dictItemInfo.setDictCode(dictCodeValue);
                            dictItemInfo.setDictItemCode(fieldValueObject.toString());
                            //2.根据条件构造一个查询样本
                            Example<DictItemInfo> example = Example.of(dictItemInfo);
                            //3.根据样本查询字典项
                            Optional<DictItemInfo> optional = dataBaseRepository.findOne(example);
                            // If no item is found, the field stays unchanged and nothing is
                            // cached, so the next call queries again.
                            if (optional != null && optional.isPresent()) {
                                DictItemInfo result = optional.get();
                                if (result != null) {
                                    //4.若查到字典项, 将字典项名称放在相应的填充字段即可完成填充
                                    ReflectUtil.setValue(obj, field.getName(), ReflectionKit.getFieldValue(result, dictItemNamePropertyName));
                                    // The name is cached as a string through Conv.asString with a
                                    // 240-minute expiry, so later cache hits set its string form
                                    // even when the property has another type.
                                    try {
                                        //取出后顺便插入一份redis，方便下次直接取
                                        stringRedisTemplate.opsForValue().set(key, Conv.asString(ReflectionKit.getFieldValue(result, dictItemNamePropertyName)), EXPIRE_MINUTES, TimeUnit.MINUTES);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }


                }
            }
        }
    }

}
