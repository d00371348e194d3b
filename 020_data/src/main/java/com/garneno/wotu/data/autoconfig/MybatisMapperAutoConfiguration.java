package com.garneno.wotu.data.autoconfig;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;
import com.garneno.wotu.data.enclosure.SpringUtil;

import java.util.Properties;

import org.apache.ibatis.annotations.Mapper;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 在MybatisPlusAutoConfiguration之后的自动配置
 */
@Configuration
@AutoConfigureAfter(MybatisPlusAutoConfiguration.class)
@MapperScan(basePackages = "com.garneno.wotu", annotationClass = Mapper.class)
@ComponentScan
public class MybatisMapperAutoConfiguration {
    /**
     * Binds every sql-audit.* property into this Properties bean; it stays empty when none are
     * configured.
     */
    @Bean
    @ConfigurationProperties(prefix = "sql-audit")
    public Properties sqlAuditProperties(){
        return new Properties();
    }

    /**
     * The bean is named SpringContextHolder after this method, not after the SpringUtil class.
     */
    @Bean
    public SpringUtil SpringContextHolder(){
        return new SpringUtil();
    }

}
