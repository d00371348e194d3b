/*
 * Fills annotated fields of an object in place by reflection. lookUp reads each field's
 * @LookupQuery, gets the named bean via SpringUtil, calls the configured method with values read
 * from the object's own properties, and stores the result in the field. It then recurses into
 * fields marked @Cascade. fillDictInfo resolves @DictInfo fields from a code property to a display
 * value. It reads Redis first, falls back to a DataBaseMapper query, and caches what it finds for
 * EXPIRE_MINUTES.
 */
package com.garneno.wotu.data.service;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.ReflectionKit;
import com.garneno.wotu.Conv;
import com.garneno.wotu.ReflectUtil;
import com.garneno.wotu.data.annotation.Cascade;
import com.garneno.wotu.data.annotation.DictInfo;
import com.garneno.wotu.data.annotation.LookupQuery;
import com.garneno.wotu.data.enclosure.DataBaseMapper;
import com.garneno.wotu.data.enclosure.SpringUtil;
import com.garneno.wotu.data.enclosure.WotuDataUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class BeanService {

    /**
     * Used only by the dictionary path as a read-through cache; on any Redis error it falls back
     * to the database.
     */
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * redis key 分隔符
     */
    private static final String SPLIT = "@@";
    /**
     * redis 过期时间
     */
    private static final int EXPIRE_MINUTES = 240;

    public <T> void lookUp(T t) {
        if (t != null) {
            List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(t);
            for (Field field : fieldList) {
                if (  field.isAnnotationPresent(LookupQuery.class)) {
                    field.setAccessible(true);
                    Class clazz = field.getAnnotation(LookupQuery.class).clazz();
                    String className="";
                    if(clazz==null){
                        className= field.getAnnotation(LookupQuery.class).className();
                        try {
                            clazz = Class.forName(className);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }else if(clazz!=null&&clazz.equals(Object.class) ){
                        className= field.getAnnotation(LookupQuery.class).className();
                        try {
                            clazz = Class.forName(className);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    boolean isService=false;
                    // The target must carry @Service or @Mapper; otherwise this field is skipped
                    // and the remaining fields are still processed.
                    if(clazz.isAnnotationPresent(Service.class)){
                        isService=true;
                    }else if(clazz.isAnnotationPresent(Mapper.class)){
                        isService=false;
                    }else{
                        System.out.println(field.getName()+"对应lookup class"+"未加上@Service或@Mapper注解");
                        continue;
                    }

                    String methodName = field.getAnnotation(LookupQuery.class).methodName();
                    String[] params = field.getAnnotation(LookupQuery.class).params();
                    // An empty methodName also skips the field, even when the target class is
                    // valid.
                    if ((  clazz != null ) &&!clazz.equals(Object.class) &&   StringUtils.isEmpty(methodName)==false) {
                        try {
                            Object object = SpringUtil.getBean(clazz);
                            Method method=null;
                            // A service target must declare a public method named methodName
                            // taking a single Map. A mapper target is matched by name only, with
                            // arguments passed by position.
                            if(isService){
                                method = clazz.getMethod(methodName, Map.class);
                                Map paramMap=null;
                                // With params {"deptId"} the map becomes {"deptId": value of
                                // getDeptId() on t}. With no params the map stays null and null is
                                // passed as the only argument.
                                if (params != null && params.length > 0) {
                                    paramMap = new HashMap<>();
                                    for (String param : params) {
                                        // This PropertyDescriptor constructor throws
                                        // IntrospectionException when the property lacks the
                                        // expected getter or setter. That exception is caught
                                        // below and abandons only this field.
                                        PropertyDescriptor pd = new PropertyDescriptor(param, t.getClass());
                                        Method readMethod = pd.getReadMethod();
                                        if (readMethod != null) {
                                            paramMap.put(param, readMethod.invoke(t));
                                        }
                                    }
                                }
                                Object returnObj = method.invoke(object, paramMap);
                                // The return value is stored as is, so it must be assignable to
                                // the field's declared type.
                                field.set(t, returnObj);
                            }else{

                                Method[] methodArray = clazz.getMethods();
                                 // Mapper targets are matched by name ignoring case, first match
                                 // wins; each params entry names a property whose value is passed.
                                 // No match throws NoSuchElementException, which is not caught
                                 // here.
                                 method = Arrays.stream(methodArray).filter(m -> methodName.equalsIgnoreCase(m.getName())).findFirst().get();
                                // Argument order follows params order, so it must match the mapper
                                // method's parameter order. A property without a read method
                                // contributes null.
                                Object[] args = new Object[params.length];
                                for (int i = 0; i < params.length; i++) {
                                    Method readMethod = new PropertyDescriptor(params[i], t.getClass()).getReadMethod();
                                    args[i] = readMethod != null ? readMethod.invoke(t) : null;
                                }
                                Object returnObj = method.invoke(object, args);
                                field.set(t,returnObj);
                            }

                        } catch (NoSuchMethodException e) {
                            // Checked reflection failures are printed and only this field is left
                            // unset; the loop continues with the next field.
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
                if ((  field.isAnnotationPresent(Cascade.class))) {
                    // True when the field is declared as List or any class implementing it.
                    if (List.class.isAssignableFrom(field.getType())) {
                        // A null or empty list is skipped. Otherwise each element is processed by
                        // its own recursive lookUp call.
                        List<Object> objectList = (List< Object >) ReflectionKit.getFieldValue(t, field.getName());
                        if (!CollectionUtils.isEmpty(objectList)) {
                            for (Object o : objectList) {
                                lookUp(o);
                            }
                        }
                    } else {
                        Object object = ReflectionKit.getFieldValue(t, field.getName());
                        lookUp(object);
                    }
                }
            }
        }

    }

    public <T> void fillDictInfo(T t) {
        setDictValueForObject(t);
    }


    private void setDictValueForObject(Object obj) {
        List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(obj);
        // Reassigned per annotated field, because each @DictInfo can name a different mapper bean.
        DataBaseMapper dictMapper = null;

        if (!CollectionUtils.isEmpty(fieldList)) {
            for (Field field : fieldList) {
                if (field.isAnnotationPresent(DictInfo.class)) {
                    String dictMapperName = field.getAnnotation(DictInfo.class).dataBaseRepositoryName();
                    String dictCodeValue = field.getAnnotation(DictInfo.class).dictCodeValue();
                    String dictCodeColumnName = field.getAnnotation(DictInfo.class).dictCodeColumnName();
                    String dictItemCodeColumnName = field.getAnnotation(DictInfo.class).dictItemCodeColumnName();
                    String dictItemNamePropertyName = field.getAnnotation(DictInfo.class).dictItemNamePropertyName();
                    String codePropertyName = field.getAnnotation(DictInfo.class).codePropertyName();
                    // The code is read from another property, codePropertyName, not from the
                    // annotated field itself. A null code leaves the annotated field untouched.
                    Object fieldValueObject = ReflectionKit.getFieldValue(obj, codePropertyName);

                    if (fieldValueObject != null) {
                        dictMapper = SpringUtil.getBean(dictMapperName, DataBaseMapper.class);
                        if (dictMapper != null) {
                            // For dictCodeValue "sex" and a code value of 1 the key is "sex@@1",
                            // so identical codes in different dictionaries do not collide.
                            String key = dictCodeValue + SPLIT + fieldValueObject.toString();
                            Object cacheObj = null;
                            try {
                                cacheObj = stringRedisTemplate.opsForValue().get(key);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (cacheObj != null) {
                                // A cache hit writes the String read from Redis, whereas a
                                // database hit writes the raw property value. The field therefore
                                // gets a String only on a hit.
                                ReflectUtil.setValue(obj, field.getName(), cacheObj);
                            } else {
                                // Matches rows where dictCodeColumnName equals dictCodeValue and
                                // dictItemCodeColumnName equals the code. No row leaves the field
                                // unchanged and caches nothing.
                                Object dictObject = dictMapper.selectOne(new QueryWrapper<>().eq(dictCodeColumnName, dictCodeValue).eq(dictItemCodeColumnName, fieldValueObject));
                                if (dictObject != null) {
                                    ReflectUtil.setValue(obj, field.getName(), ReflectionKit.getFieldValue(dictObject, dictItemNamePropertyName));
                                    try {
                                        // The name is cached as a string for 240 minutes. A failed
                                        // write is only printed, since the field has already been
                                        // set.
                                        stringRedisTemplate.opsForValue().set(key, Conv.asString(ReflectionKit.getFieldValue(dictObject, dictItemNamePropertyName)),EXPIRE_MINUTES, TimeUnit.MINUTES);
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
