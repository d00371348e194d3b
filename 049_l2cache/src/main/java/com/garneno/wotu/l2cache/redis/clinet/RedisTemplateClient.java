/*
 * Adapts the two-level cache library's RedisClient interface onto the application's
 * "redisTemplate" bean, so cache reads, writes, deletes, key scans, list commands, Lua scripts and
 * pub/sub all run through that one Spring template. The template is fetched from the Spring
 * context in setApplicationContext, which must run before any other call, since until then every
 * operation hits a null template. Keys and values are encoded by the template's own serializers,
 * not by the serializer fields or the serializer arguments passed in, so data written here reads
 * back only through the same template.
 */
package com.garneno.wotu.l2cache.redis.clinet;

import com.github.xiaolyuh.listener.RedisMessageListener;
import com.github.xiaolyuh.redis.clinet.RedisClient;
import com.github.xiaolyuh.redis.serializer.JdkRedisSerializer;
import com.github.xiaolyuh.redis.serializer.RedisSerializer;
import com.github.xiaolyuh.redis.serializer.StringRedisSerializer;
import com.garneno.wotu.l2cache.redisTemplate.wrapper.WotuRedisTemplate;
import com.garneno.wotu.l2cache.redisTemplate.wrapper.WotuStringRedisTemplate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.util.PatternMatchUtils;

public class RedisTemplateClient implements RedisClient, ApplicationContextAware {
    /**
     * Set only by setApplicationContext; every Redis command in the class goes through it.
     */
    private WotuRedisTemplate wotuRedisTemplate;
    /**
     * Returned by getKeySerializer and replaceable through the setter, but the commands here use
     * the template's serializers instead.
     */
    private RedisSerializer keySerializer = new StringRedisSerializer();
    private RedisSerializer valueSerializer = new JdkRedisSerializer();

    private static final String OK = "OK";
    private static final String FAIL = "FAIL";
    private WotuStringRedisTemplate stringRedisTemplate;

    public RedisTemplateClient() {

    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Looked up by name rather than type, so the bean registered as "redisTemplate" must be a
        // WotuRedisTemplate or this cast fails when the context starts.
        wotuRedisTemplate = (WotuRedisTemplate) applicationContext.getBean("redisTemplate");

    }

    @Override
    public <T> T get(String key, Class<T> resultType) {
        return (T) wotuRedisTemplate.opsForValue().get(key);

    }

    @Override
    public <T> T get(String key, Class<T> resultType, RedisSerializer valueRedisSerializer) {
        // Delegates to the two-argument get, so the value is decoded by the template's value
        // serializer whatever serializer is passed.
        return get(key, null);
    }

    @Override
    public String set(String key, Object value) {
        wotuRedisTemplate.opsForValue().set(key, value);
        return OK;
    }

    @Override
    public String set(String key, Object value, long time, TimeUnit unit) {
        wotuRedisTemplate.opsForValue().set(key, value, time, unit);
        return OK;
    }

    @Override
    public String set(String key, Object value, long time, TimeUnit unit, RedisSerializer valueRedisSerializer) {
        return set(key, value, time, unit);
    }

    @Override
    public String setNxEx(String key, Object value, long time) {
        // The time is taken as seconds. setIfAbsent can yield null, for example inside a pipeline
        // or transaction, so null is treated like false and reported as FAIL.
        Boolean ok = wotuRedisTemplate.opsForValue().setIfAbsent(key, value, time, TimeUnit.SECONDS);
        if (ok != null && ok) {
            return OK;
        }
        return FAIL;
    }

    @Override
    public Long delete(String... keys) {
        // Null or empty input returns 0 without contacting Redis.
        if (keys == null || keys.length == 0) {
            return 0L;
        } else {
            Collection c = new ArrayList();
            for (String k : keys) {
                c.add(k);
            }
            // The count is what Redis reports as removed, so keys that did not exist are not
            // counted.
            return wotuRedisTemplate.delete(c);
        }
    }

    @Override
    public Long delete(Set<String> keys) {
        // An empty set becomes an empty array and so returns 0 through the check in the varargs
        // delete.
        return delete(keys.toArray(new String[0]));
    }

    @Override
    public Boolean hasKey(String key) {
        return wotuRedisTemplate.hasKey(key);
    }

    @Override
    public Boolean expire(String key, long timeout, TimeUnit timeUnit) {
        return wotuRedisTemplate.expire(key, timeout, timeUnit);
    }

    @Override
    public Long getExpire(String key) {
        return wotuRedisTemplate.getExpire(key);
    }



    public void scan(String pattern, Consumer<byte[]> consumer) {
        wotuRedisTemplate.execute((RedisCallback<Object>) connection -> {
            // Long.MAX_VALUE is only a hint asking the server for as many keys per SCAN step as it
            // will give; the cursor still iterates until the server reports completion, and
            // try-with-resources closes it even if the consumer throws.
            try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions()
                    .count(Long.MAX_VALUE).match(pattern).build())) {
                while (cursor.hasNext()) {
                    consumer.accept(cursor.next());
                }
                return null;
            }
        });
    }

    @Override
    public Set<String> scan(String pattern) {
        Set<String> keys = new HashSet<>();
        // The template writes keys JDK-serialized, so the pattern is looked for inside those bytes,
        // and each key found is decoded through the template's key serializer.
        scan("*" + pattern, item -> {
            String key = (String) wotuRedisTemplate.getKeySerializer().deserialize(item);
            // The raw-byte match only narrows candidates, so the pattern is applied again to the
            // decoded key. E.g. "user:*" is scanned as "*user:*", which also hits "olduser:1";
            // simpleMatch("user:*", "olduser:1") is false, so that key is dropped. A key the
            // cursor returns twice is kept once by the HashSet.
            if (PatternMatchUtils.simpleMatch(pattern, key)) keys.add(key);
        });
        return keys;
    }


    @Override
    public Long lpush(String key, RedisSerializer valueRedisSerializer, String... values) {
        // Null input returns 0 without a call; one value goes out as a single LPUSH, several as
        // one LPUSHALL. The serializer argument is not read; elements are encoded by the template.
        if (values == null) {
            return 0l;
        } else if (values.length == 1) {
            return wotuRedisTemplate.opsForList().leftPush(key, values[0]);
        } else {
            return wotuRedisTemplate.opsForList().leftPushAll(key, values);
        }
    }

    @Override
    public Long llen(String key) {
        return wotuRedisTemplate.opsForList().size(key);
    }


    @Override
    public List<String> lrange(String key, long start, long end, RedisSerializer valueRedisSerializer) {
        List<String> list = new ArrayList<>();
        // Start and end follow Redis LRANGE: both inclusive, negatives counted from the tail, so 0
        // and -1 return the whole list.
        List<Object> values = wotuRedisTemplate.opsForList().range(key, start, end);
        for (Object value : values) {
            // Each element must have been stored as a String, as lpush writes them; any other
            // stored type fails this cast.
            list.add((String) value);
        }
        return list;
    }

    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        DefaultRedisScript<Long> redisScript = new DefaultRedisScript<>();
        redisScript.setScriptText(script);
        redisScript.setResultType(Long.class);
        // The result is declared Long, and keys and args are encoded by the template before
        // sending, so the script sees them in the template's serialized form.
        return wotuRedisTemplate.execute(redisScript, keys, args.toArray(new String[0]));

    }

    @Override
    public Long publish(String channel, String message) {
        // The template encodes the channel with its string serializer and the message with its
        // value serializer. The returned 1 is a constant, not the receiver count Redis reports.
        wotuRedisTemplate.convertAndSend(channel, message);
        return 1l;
    }

    @Override
    public void subscribe(RedisMessageListener messageListener, String... channel) {
        //统一转byte[]
        byte[][] cb = new byte[channel.length][];
        int i = 0;
        for (String c : channel) {
            // Channel names are encoded with the platform default charset here but decoded as
            // UTF-8 on delivery, so the two agree for names such as plain ASCII.
            cb[i++] = c.getBytes();
        }
        // The library's listener takes channel and message as strings; the message was written
        // with the template's value serializer by publish.
        wotuRedisTemplate.getConnectionFactory().getConnection().subscribe((message, pattern) -> messageListener.message(
                new String(message.getChannel(), StandardCharsets.UTF_8),
                (String) wotuRedisTemplate.getValueSerializer().deserialize(message.getBody())), cb);
    }


    @Override
    public RedisSerializer getKeySerializer() {
        return keySerializer;
    }

    @Override
    public RedisSerializer getValueSerializer() {
        return valueSerializer;
    }

    @Override
    public void setKeySerializer(RedisSerializer keySerializer) {
        this.keySerializer = keySerializer;
    }

    @Override
    public void setValueSerializer(RedisSerializer valueSerializer) {
        this.valueSerializer = valueSerializer;
    }
}
