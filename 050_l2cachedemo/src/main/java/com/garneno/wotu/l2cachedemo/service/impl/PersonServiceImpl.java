/*
 * Runs two-level cache scenarios over an in-memory map of people keyed by id. save, remove and
 * removeAll change the map and put into or evict from the "people" cache. Each other read method
 * has its own cache name, so the scenarios share no entries. An unknown id reads as null.
 */
package com.garneno.wotu.l2cachedemo.service.impl;

import com.garneno.wotu.l2cachedemo.entity.Person;
import com.garneno.wotu.l2cachedemo.service.PersonService;
import com.github.xiaolyuh.annotation.CacheEvict;
import com.github.xiaolyuh.annotation.CachePut;
import com.github.xiaolyuh.annotation.Cacheable;
import com.github.xiaolyuh.annotation.FirstCache;
import com.github.xiaolyuh.annotation.SecondaryCache;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * People kept in memory as the data source, read through the two-level cache: a local first
 * cache in front of Redis.
 */
@Service
public class PersonServiceImpl implements PersonService {
    /**
     * ConcurrentHashMap so concurrent calls can read and write it; it rejects null keys, so a
     * Person with a null id makes save and the lookups throw.
     */
    private final Map<Long, Person> people = new ConcurrentHashMap<>();

    /**
     * The proxied bean itself, injected lazily so it can refer to itself; calls through self pass
     * the cache advice, while a plain this call skips it.
     */
    @Lazy
    @Autowired
    private PersonService self;

    @Override
    @CachePut(value = "people", key = "#person.id", depict = "用户信息缓存")
    public Person save(Person person) {
        people.put(person.getId(), person);
        return person;
    }

    @Override
    @CacheEvict(value = "people", key = "#id")
    public void remove(Long id) {
        people.remove(id);
    }

    @Override
    @CacheEvict(value = "people", allEntries = true)
    public void removeAll() {
        people.clear();
    }

    @Override
    @Cacheable(value = "people", key = "#person.id", depict = "用户信息缓存",
            firstCache = @FirstCache(expireTime = 4), secondaryCache = @SecondaryCache(expireTime = 15, preloadTime = 8, timeUnit = TimeUnit.SECONDS, forceRefresh = true))
    public Person findOne(Person person) {
        return people.get(person.getId());
    }

    /**
     * A missing person is cached as null too, so repeated misses do not reach the data source.
     */
    @Override
    @Cacheable(value = "people1", key = "#person.id", depict = "缓存穿透",
            secondaryCache = @SecondaryCache(expireTime = 100, preloadTime = 70, timeUnit = TimeUnit.SECONDS, isAllowNullValue = true, magnification = 10))
    public Person penetrateTest(Person person) {
        return people.get(person.getId());
    }

    /**
     * Refreshed in the background before it expires, so a hot key never misses all at once.
     */
    @Override
    @Cacheable(value = "people2", key = "#person.id", depict = "缓存击穿",
            secondaryCache = @SecondaryCache(expireTime = 100, preloadTime = 70, timeUnit = TimeUnit.SECONDS, forceRefresh = true))
    public Person breakdownTest(Person person) {
        return people.get(person.getId());
    }

    @Override
    @Cacheable(value = "people3", key = "#key", depict = "缓存雪崩", secondaryCache = @SecondaryCache(expireTime = 100, preloadTime = 70, timeUnit = TimeUnit.SECONDS))
    public Person avalancheTest(int key) {
        // The int is widened to long to match the Long keys; passing key as is would box to
        // Integer and find no entry.
        return people.get((long) key);
    }

    @Override
    @Cacheable(value = "people4", key = "#key.id", depict = "嵌套缓存")
    public Person nestedTest(Person key) {
        // Goes through self so nestedMethod's own cache, people5, is consulted inside this
        // method's people4 lookup.
        return self.nestedMethod(key);
    }

    @Override
    @Cacheable(value = "people5", key = "#key.id", depict = "嵌套缓存")
    public Person nestedMethod(Person key) {
        return people.get(key.getId());
    }

    @Override
    @Cacheable(value = "complexData", key = "#key", depict = "复杂数据")
    public A<B> complexData(String key) {
        A<B> a = new A<>();
        a.setName(key);
        // Builds data from the key alone, e.g. "x" gives name "x" with items "x-1" and "x-2".
        a.setItems(Arrays.asList(new B(key + "-1"), new B(key + "-2")));
        return a;
    }

    @Override
    @CacheEvict(value = "complexData", key = "#key")
    public Object evictComplexData(String key) {
        // Only returns the key; the work is evicting that key from complexData.
        return key;
    }

    @Override
    @Cacheable(value = "performance", key = "#key", depict = "性能测试")
    public Object performanceTest(String key) {
        // The key is parsed as a long, so a non-numeric key throws NumberFormatException.
        return people.get(Long.valueOf(key));
    }
}
