/*
 * Supplies the Redis mapping context and a converter with custom date and timestamp conversions.
 * The converter bean is built from the mapping context bean. Both therefore share one view of
 * entity metadata, built from plain IndexConfiguration and KeyspaceConfiguration instances.
 */
package com.garneno.wotu.middleware.redisrps;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.convert.KeyspaceConfiguration;
import org.springframework.data.redis.core.convert.MappingConfiguration;
import org.springframework.data.redis.core.convert.MappingRedisConverter;
import org.springframework.data.redis.core.convert.RedisCustomConversions;
import org.springframework.data.redis.core.index.IndexConfiguration;
import org.springframework.data.redis.core.mapping.RedisMappingContext;

@Configuration
public class RedisConfiguration {

    @Bean
    public RedisMappingContext keyValueMappingContext() {
        return new RedisMappingContext(
                new MappingConfiguration(new IndexConfiguration(), new KeyspaceConfiguration()));
    }

    @Bean
    public MappingRedisConverter redisConverter(RedisMappingContext mappingContext) {
        MappingRedisConverter mappingRedisConverter = new MappingRedisConverter(mappingContext);

        // Each type gets a to-bytes and a from-bytes converter, so a value written to Redis can be
        // read back as the same type.
        List converters = new ArrayList<>();

        converters.add(new RedisConverters.DateToBytesConverter());
        converters.add(new RedisConverters.BytesToDateConverter());

        converters.add(new RedisConverters.TimestampToBytesConverter());
        converters.add(new RedisConverters.BytesToTimestampConverter());

        // Custom conversions take precedence over the converter's built-in handling for the types
        // they cover.
        RedisCustomConversions customConversions = new RedisCustomConversions(converters);
        mappingRedisConverter.setCustomConversions(customConversions);

        return mappingRedisConverter;
    }
}
