package com.garneno.wotu;

import com.garneno.wotu.data.jpa.DataBaseRepositoryImpl;
import com.garneno.wotu.middleware.redisrps.RedisRepository;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.FilterType;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * Every repository under com.garneno.wotu extends DataBaseRepositoryImpl; class-based proxies allow
 * injection by concrete type but require non-final classes.
 */
@SpringBootApplication
@EnableCaching
@EnableConfigurationProperties
@EnableJpaRepositories(
		basePackages = {"com.garneno.wotu"},
		repositoryBaseClass = DataBaseRepositoryImpl.class,
		// 062's Redis repositories hold JPA entities too; they belong to Spring Data Redis alone
		excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = RedisRepository.class)
)
@EntityScan({"com.garneno.wotu"})
@EnableAspectJAutoProxy(proxyTargetClass = true)
@EnableFeignClients
public class demostartApp {

    public static void main(String[] args) {
        SpringApplication.run(demostartApp.class, args);
	    // Runs only after the context has fully started.
	    System.out.println("123");

    }
}
