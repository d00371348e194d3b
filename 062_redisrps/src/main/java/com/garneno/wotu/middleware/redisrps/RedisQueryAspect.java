/*
 * Around advice for @RedisQuery methods that tries a Redis-backed lookup before the real method.
 * It first decides from the return type whether the result is a cacheable entity or an Iterable of
 * one. It then maps the named arguments onto the lookup method and invokes that method on the bean
 * of the annotated class. A non-empty hit is returned directly; on a miss the original method runs
 * and its result is saved through the entity's repository. Resolved lookup methods are memoised in
 * a static map shared by all calls.
 */
package com.garneno.wotu.middleware.redisrps;

import com.garneno.wotu.data.enclosure.SpringUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.data.redis.core.RedisHash;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class RedisQueryAspect {
    /**
     * Caches lookup methods keyed by class name plus method name plus parameter types.
     */
    private static final ConcurrentHashMap<String, Method> METHOD_HASH_MAP = new ConcurrentHashMap(64);

    @SneakyThrows
    @Around("@annotation(redisQuery)")
    public Object execution(ProceedingJoinPoint pjp, RedisQuery redisQuery){

        MethodSignature ms = (MethodSignature) pjp.getSignature();
        Method method = ms.getMethod();

        // RedisHash只支持返回值单个或者集合，不支持返回值返回页面，因此，不允许返回值写为Page
        Type returnType = method.getAnnotatedReturnType().getType();
        boolean doRedis = false;
        String redisRepoBean = "";
        // A generic return type counts only if its raw type is Iterable and its first type
        // argument is a RedisEntity carrying both @RedisHash and @RedisRepositoryBean.
        if(returnType instanceof ParameterizedType){
            if(Iterable.class.isAssignableFrom((Class)((ParameterizedType) returnType).getRawType())){
                Type typeArgType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
                if(RedisEntity.class.isAssignableFrom((Class)typeArgType) &&
                        ((Class) typeArgType).isAnnotationPresent(RedisHash.class) &&
                        ((Class) typeArgType).isAnnotationPresent(RedisRepositoryBean.class)) {
                    doRedis = true;
                    redisRepoBean = ((RedisRepositoryBean) ((Class) typeArgType).getAnnotation(RedisRepositoryBean.class)).value();
                }
            }
        }else{
            // A non-generic return type, such as a single entity class, is tested directly against
            // the same three conditions.
            if(RedisEntity.class.isAssignableFrom((Class)returnType)  &&
                    ((Class) returnType).isAnnotationPresent(RedisHash.class) &&
                    ((Class) returnType).isAnnotationPresent(RedisRepositoryBean.class)) {
                doRedis = true;
                redisRepoBean = ((RedisRepositoryBean) ((Class) returnType).getAnnotation(RedisRepositoryBean.class)).value();
            }
        }

        if(doRedis){
            Parameter[] paramNames = method.getParameters();
            Object[] args = pjp.getArgs();
            String[] parameters = redisQuery.parameters();
            Object[] targetArgs = new Object[parameters.length];
            Class[] targetArgTypes = new Class[parameters.length];
            // Matches names exactly; without parameter names in the class file, getName yields
            // arg0, arg1 and so on. Example: parameters {"id"} on find(String name, Long id) gives
            // targetArgs[0] = the id value and targetArgTypes[0] = Long.class; unmatched slots
            // stay null.
            for(int j=0;j<parameters.length; j++) {
                for (int i = 0; i < paramNames.length; i++) {
                    if(parameters[j].equals(paramNames[i].getName())){
                        targetArgs[j] = args[i];
                        targetArgTypes[j] = paramNames[i].getType();
                    }
                }
            }
            Class clazz = redisQuery.clazz();
            Object bean = SpringUtil.getBean(clazz);
            Method beanMethod = null;
            // Example key: class com.x.Repo, method findById and types [Long] give
            // "com.x.RepofindById[class java.lang.Long]".
            String methodKey = clazz.getName() + redisQuery.method() + Arrays.toString(targetArgTypes);
            if(METHOD_HASH_MAP.containsKey(methodKey)){
                beanMethod = METHOD_HASH_MAP.get(methodKey);
            }else{
                // getMethod finds only public methods with exactly these parameter types; two
                // threads may both resolve a missing key and store the same Method.
                beanMethod = clazz.getMethod(redisQuery.method(), targetArgTypes);
                METHOD_HASH_MAP.put(methodKey, beanMethod);
            }

            Object result = beanMethod.invoke(bean, targetArgs);

            // A hit means non-null and, for collections, non-empty; an empty list from the lookup
            // falls through to the original method.
            if(result != null && (!Collection.class.isAssignableFrom(result.getClass()) || !((Collection) result).isEmpty())){
                return result;
            }else{
                // 如果缓存中不存在该key对应的值，则执行原方法获取，并且存入缓存中
                RedisRepository repo = (RedisRepository) SpringUtil.getBean(redisRepoBean);
                // Checked exceptions from the original method propagate undeclared through
                // @SneakyThrows.
                result = pjp.proceed();
                if(result == null){
                    return result;
                }else if(Collection.class.isAssignableFrom(result.getClass())){
                    // The caller receives the repository's saveAll result, not the original
                    // collection object.
                    return repo.saveAll((Iterable<RedisEntity>) result);
                }else{
                    return repo.save(result);
                }
            }
        }else{
            // Methods whose return type is not cacheable bypass Redis entirely.
            return pjp.proceed();
        }
    }
}
