/*
 * Spring configuration that turns on caching and publishes one RedisTemplate whose values are
 * TaskEntity objects stored as JSON, connected through the Redis connection factory the container
 * injects.
 */
package com.garneno.wotu.batch;

import com.garneno.wotu.batch.task.TaskEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;

@Configuration
@EnableCaching
public class RedisConfig {

    @Autowired
    private RedisConnectionFactory redisConnectionFactory;

    @Bean
    @Qualifier("redisUserTemplate")
    public RedisTemplate<String, TaskEntity> redisTaskTemplate() {
        RedisTemplate<String, TaskEntity> redisTemplate = new RedisTemplate<>();
        // Only values are written as JSON and read back as TaskEntity; keys keep the template's
        // default serializer.
        redisTemplate.setValueSerializer(new Jackson2JsonRedisSerializer(TaskEntity.class));
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        return redisTemplate;
    }

}
