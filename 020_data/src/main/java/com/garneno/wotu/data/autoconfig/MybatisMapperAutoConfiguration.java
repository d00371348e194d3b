package com.garneno.wotu.data.autoconfig;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;
import com.garneno.wotu.data.enclosure.SpringUtil;

import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.mapping.DatabaseIdProvider;
import org.apache.ibatis.mapping.VendorDatabaseIdProvider;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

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

    /**
     * Names the database the program runs on, so that a mapper statement can be given per
     * database (databaseId); a statement without one serves the others.
     */
    @Bean
    public DatabaseIdProvider databaseIdProvider() {
        Properties vendors = new Properties();
        vendors.setProperty("MySQL", "mysql");
        vendors.setProperty("MariaDB", "mysql");
        vendors.setProperty("Oracle", "oracle");
        VendorDatabaseIdProvider provider = new VendorDatabaseIdProvider();
        provider.setProperties(vendors);
        return provider;
    }

    /**
     * Applies db/id-rule.sql at start: tables id_rule and id_value and the procedure id_incr that
     * IdService calls. The procedure body holds semicolons, so the script's statements end with $$.
     */
    @Bean
    public DataSourceInitializer idRuleSchemaInitializer(DataSource dataSource) {
        ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource("db/id-rule.sql"));
        populator.setSeparator("$$");
        DataSourceInitializer initializer = new DataSourceInitializer();
        initializer.setDataSource(dataSource);
        initializer.setDatabasePopulator(populator);
        return initializer;
    }

}
