/*
 * Tests the two-level cache behind PersonService, with Redis reached through RedisClient, which
 * must be the RedisTemplateClient. Entries saved through the service show up as Redis keys of the
 * form people:<id>, and reads by id come back from the cache. A single remove and removeAll must
 * each make the next read return null. A third test checks the client's list commands on their
 * own.
 */
package com.garneno.wotu.l2cachedemo;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.l2cache.redis.clinet.RedisTemplateClient;
import com.garneno.wotu.l2cachedemo.entity.Person;
import com.garneno.wotu.l2cachedemo.service.PersonService;
import com.github.xiaolyuh.redis.clinet.RedisClient;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PersonServiceTest extends ApplicationTest {
    @Autowired
    PersonService personService;
    @Autowired
    RedisClient redisClient;

    @Test
    void twoLevelCacheServesSavedPeopleFromRedisUntilEvicted() throws Exception {
        assertThat(redisClient).isInstanceOf(RedisTemplateClient.class);
        long id = System.nanoTime();
        Person person = new Person(id, "ann", 30);
        personService.save(person);
        assertThat(redisClient.scan("*people*" + id + "*")).isNotEmpty();
        // The probe carries only the id, so the name has to come from the stored entry.
        assertThat(personService.findOne(new Person(id, null, null)).getName()).isEqualTo("ann");

        // Redis is cleared at once; the local first level is cleared when the evict message,
        // published through Redis, comes back.
        personService.remove(id);
        // Polls at most 50 times with 100 ms between tries, about five seconds, until the local
        // entry is gone.
        for (int i = 0; i < 50 && personService.findOne(new Person(id, null, null)) != null; i++) {
            Thread.sleep(100);
        }
        assertThat(personService.findOne(new Person(id, null, null))).isNull();
        assertThat(personService.complexData("k" + id).getItems()).extracting("value").containsExactly("k" + id + "-1", "k" + id + "-2");
    }

    @Test
    void evictingAllEntriesClearsRedisSoTheNextReadGoesToTheDataSource() throws Exception {
        long id = System.nanoTime();
        personService.save(new Person(id, "bob", 40));
        assertThat(redisClient.hasKey("people:" + id)).isTrue();
        personService.removeAll();
        assertThat(redisClient.hasKey("people:" + id)).isFalse();
        // removeAll leaves no people: key at all, not only this run's key.
        assertThat(redisClient.scan("people:*")).isEmpty();
        for (int i = 0; i < 50 && personService.findOne(new Person(id, null, null)) != null; i++) {
            Thread.sleep(100);
        }
        assertThat(personService.findOne(new Person(id, null, null))).isNull();
    }

    @Test
    void redisTemplateClientListsKeepEachPushedValue() {
        String key = "l2cache:list:" + UUID.randomUUID();
        redisClient.lpush(key, null, "a");
        // LPUSH puts each value at the head, so pushing a, then b and c, leaves c, b, a; the range
        // 0 to -1 covers the whole list.
        redisClient.lpush(key, null, "b", "c");
        assertThat(redisClient.lrange(key, 0, -1, null)).containsExactly("c", "b", "a");
        assertThat(redisClient.llen(key)).isEqualTo(3);
        assertThat(redisClient.delete(key)).isEqualTo(1);
    }
}
