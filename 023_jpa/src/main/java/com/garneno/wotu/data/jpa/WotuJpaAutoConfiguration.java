/*
 * Turns on Spring Data JPA auditing and repositories, imports the auditing handler registrar, and
 * makes every scanned repository use DataBaseRepositoryImpl as its base class.
 */
package com.garneno.wotu.data.jpa;

import com.garneno.wotu.data.jpa.audit.JpaAuditingHandlerRegistrar;
import com.garneno.wotu.data.jpa.audit.UsernameAuditorAware;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.AuditorAware;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@EnableJpaAuditing
@Import(JpaAuditingHandlerRegistrar.class)
@EnableJpaRepositories(repositoryBaseClass = DataBaseRepositoryImpl.class)
public class WotuJpaAutoConfiguration {

    /**
     * 当前登录用户信息作为审计数据入库
     */
    @Bean
    AuditorAware<String> auditorProvider() {
        // Supplies the auditor value that Spring Data auditing records as creator and modifier.
        return new UsernameAuditorAware();
    }
}
