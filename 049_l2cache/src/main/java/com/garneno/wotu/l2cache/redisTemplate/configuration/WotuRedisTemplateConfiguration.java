/*
 * Creates the Redis connection and template beans for the two-level cache, only when the
 * application runs as a web application. One pooled Lettuce connection factory is built from
 * RedisProperties, in standalone or cluster mode depending on whether the cluster property is set,
 * and both templates share it. "redisTemplate" stores keys and values JDK-serialized while
 * "stringRedisTemplate" stores plain strings, so neither reads the other's entries. The
 * RedisTemplateClient bean pulls "redisTemplate" from the context by name once Spring hands it the
 * context.
 */
package com.garneno.wotu.l2cache.redisTemplate.configuration;

import com.garneno.wotu.l2cache.redis.clinet.RedisTemplateClient;
import com.garneno.wotu.l2cache.redisTemplate.properties.RedisProperties;
import com.garneno.wotu.l2cache.redisTemplate.wrapper.GlobeSerializer;
import com.garneno.wotu.l2cache.redisTemplate.wrapper.WotuRedisTemplate;
import com.garneno.wotu.l2cache.redisTemplate.wrapper.WotuStringRedisTemplate;
import com.github.xiaolyuh.util.StringUtils;

import java.net.UnknownHostException;
import java.time.Duration;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceClientConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettucePoolingClientConfiguration;
import org.springframework.data.redis.core.RedisTemplate;

@ConditionalOnWebApplication
@Configuration
@EnableConfigurationProperties(RedisProperties.class)
public class WotuRedisTemplateConfiguration {
	
    private static final String WOTU_LETTUCE_CONNECTION_FACTORY = "wotuLettuceConnectionFactory";
    

    @Bean(name = WOTU_LETTUCE_CONNECTION_FACTORY)
    LettuceConnectionFactory wotuRedisConnectionFactory(RedisProperties redisProperties) throws UnknownHostException {
        //初始化连接池配置
        GenericObjectPoolConfig genericObjectPoolConfig = new GenericObjectPoolConfig();
        // The timeout property is read as whole seconds, e.g. 5 gives a 5-second limit per
        // command; the pool uses GenericObjectPoolConfig defaults and shutdown waits up to one
        // second.
        LettuceClientConfiguration clientConfig = LettucePoolingClientConfiguration.builder().commandTimeout(Duration.ofSeconds(redisProperties.getTimeout().intValue())).shutdownTimeout(Duration.ofSeconds(1)).poolConfig(genericObjectPoolConfig).build();

        LettuceConnectionFactory factory;
        //初始化Lettuce连接工厂
        if(StringUtils.isEmpty(redisProperties.getCluster())){
            factory = new LettuceConnectionFactory(getStandalonConfiguration(redisProperties), clientConfig);
        }else {
            factory = new LettuceConnectionFactory(getClusterConfiguration(redisProperties), clientConfig);
        }
        return factory;
    }


    /**
     * This name is the one RedisTemplateClient looks up, so renaming the bean breaks that lookup.
     */
    @Bean(value = "redisTemplate")
    public WotuRedisTemplate wotuRedisTemplate(@Qualifier(WOTU_LETTUCE_CONNECTION_FACTORY) LettuceConnectionFactory wotuRedisConnectionFactory) {
        WotuRedisTemplate wotuRedisTemplate = new WotuRedisTemplate<>();
        wotuRedisTemplate.setConnectionFactory(wotuRedisConnectionFactory);
        redisTemplateSerilize(wotuRedisTemplate);
        return wotuRedisTemplate;
    }


    @Bean(value = "stringRedisTemplate")
    public WotuStringRedisTemplate wotuStringRedisTemplate(@Qualifier(WOTU_LETTUCE_CONNECTION_FACTORY) LettuceConnectionFactory wotuRedisConnectionFactory) throws UnknownHostException {
        WotuStringRedisTemplate template = new WotuStringRedisTemplate();
        template.setConnectionFactory(wotuRedisConnectionFactory);
        commonInitSerilize(template);
        return template;
    }
    /**
     * The two-level cache's RedisClient, working through the "redisTemplate" bean.
     */
    @Bean
    public RedisTemplateClient redisTemplateClient() {
        return new RedisTemplateClient();
    }

    /**
     * String serializers everywhere, so this template handles only String keys, values and hash
     * entries.
     */
    private void commonInitSerilize(RedisTemplate template) {
        template.setKeySerializer(GlobeSerializer.stringRedisSerializer);
        template.setValueSerializer(GlobeSerializer.stringRedisSerializer);
        template.setHashKeySerializer(GlobeSerializer.stringRedisSerializer);
        template.setHashValueSerializer(GlobeSerializer.stringRedisSerializer);
        template.setDefaultSerializer(GlobeSerializer.stringRedisSerializer);
        template.setEnableDefaultSerializer(true);
    }

    private void redisTemplateSerilize(RedisTemplate template) {
        // With JDK-serialized keys a stored key holds the serialized form of the Java string
        // rather than its plain text, which is why key scans in RedisTemplateClient widen the
        // pattern and re-check decoded keys.
        template.setKeySerializer(GlobeSerializer.jdkSerializationRedisSerializer);
        template.setValueSerializer(GlobeSerializer.jdkSerializationRedisSerializer);
        // convertAndSend encodes channel names with this serializer, so published channels stay
        // plain text while message bodies are JDK-serialized.
        template.setStringSerializer(GlobeSerializer.stringRedisSerializer);
        template.setHashKeySerializer(GlobeSerializer.jdkSerializationRedisSerializer);
        template.setHashValueSerializer(GlobeSerializer.jdkSerializationRedisSerializer);
        template.setDefaultSerializer(GlobeSerializer.jdkSerializationRedisSerializer);

        template.setEnableDefaultSerializer(true);
    }
    /**
     * 获取单机配置
     * @param redisProperties
     * @return
     */
    private  RedisStandaloneConfiguration getStandalonConfiguration(RedisProperties redisProperties){
        RedisStandaloneConfiguration redisStandaloneConfiguration = new RedisStandaloneConfiguration();
        // The database index is set only in standalone mode; the cluster configuration below sets
        // none.
        redisStandaloneConfiguration.setDatabase(redisProperties.getDatabase());
        redisStandaloneConfiguration.setHostName(redisProperties.getHost());
        redisStandaloneConfiguration.setPort(redisProperties.getPort());
        redisStandaloneConfiguration.setPassword(RedisPassword.of(redisProperties.getPassword()));
        return redisStandaloneConfiguration;
    }

    /**
     * 获取集群配置
     * @param redisProperties
     * @return
     */
    private  RedisClusterConfiguration getClusterConfiguration(RedisProperties redisProperties){
        RedisClusterConfiguration redisClusterConfiguration = new RedisClusterConfiguration();
        // Expects comma-separated host:port entries, not trimmed, e.g. "a:7000,b:7001" gives nodes
        // a on 7000 and b on 7001; an entry without a colon or with a non-numeric port throws
        // while the bean is created.
        for(String nodestr:redisProperties.getCluster().split(",")) {
            String[] hostPort = nodestr.split(":");
            redisClusterConfiguration.addClusterNode(new RedisNode(hostPort[0], Integer.parseInt(hostPort[1])));
        }
        // A command follows at most three MOVED or ASK redirections between nodes before failing.
        redisClusterConfiguration.setMaxRedirects(3);
        redisClusterConfiguration.setPassword(RedisPassword.of(redisProperties.getPassword()));
        return redisClusterConfiguration;
    }
}
