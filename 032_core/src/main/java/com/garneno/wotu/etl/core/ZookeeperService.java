/*
 * Service contract for mounting and unmounting workers and finding a broker by tag, plus
 * process-wide shared maps: instances cached by class name, thread references, schemas with
 * errors, and environment values such as the prefix that EtlInstance.scan reads. getInstance loads
 * an implementation by class name and caches it.
 */
package com.garneno.wotu.etl.core;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public interface ZookeeperService {

    /**
     * 按类名缓存服务实例
     */
    ConcurrentMap<String, ZookeeperService> _CACHE = new ConcurrentHashMap();


    /**
     * 存放引用
     */
    ConcurrentMap<String, Thread> THREAD_MANAGER = new ConcurrentHashMap();
    /**
     * 记录异动的执行方案
     */
    ConcurrentMap<String, Integer> ERROR_SCHEMA = new ConcurrentHashMap();

    /**
     * 用来保存服务运行的环境变量
     */
    ConcurrentMap<String, String> ENV_MAP = new ConcurrentHashMap();

    /**
     * 注册执行器
     */
    String[] mountWorker(String brokerKey, String tag) throws Exception;

    String[] mountWorker() throws Exception;


    void unMountWorker(String path) throws Exception;

    /**
     * 通过一个标签，寻找 broker
     */
    String  getBrokerByHermesTag(String listenTag) throws Exception;

    /**
     * 获取服务层的实例
     *
     * @param canonicalClassName class.getCanonicalClassName
     */
    static ZookeeperService getInstance(String canonicalClassName) {
        // Loads the class with Class.forName and calls its public no-argument constructor; the
        // first successful instance per name is cached and reused.
        return _CACHE.computeIfAbsent(canonicalClassName, (name) -> {
            Class<ZookeeperService> zkClass = null;
            try {
                zkClass = (Class<ZookeeperService>) Class.forName(name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (zkClass == null) {
                return null;
            }
            try {
                return zkClass.getConstructor().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            // Any loading or construction failure prints a stack trace and returns null;
            // ConcurrentHashMap stores no mapping for null, so the next call with that name tries
            // again.
            return null;
        });
    }


}
