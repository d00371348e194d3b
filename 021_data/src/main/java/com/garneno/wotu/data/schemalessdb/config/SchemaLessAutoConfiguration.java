/*
 * Binds BaseConfig from application properties and exposes one SchemaLessTemplate bean built from
 * it.
 */
package com.garneno.wotu.data.schemalessdb.config;

import com.garneno.wotu.data.schemalessdb.core.SchemaLessTemplate;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(BaseConfig.class)
public class SchemaLessAutoConfiguration {

    private final BaseConfig config;

    public SchemaLessAutoConfiguration(BaseConfig config) {
        this.config = config;
    }

    @Bean
    public SchemaLessTemplate schemaLessTemplate() {

        SchemaLessTemplate template = new SchemaLessTemplate();

        // init runs before the bean is returned, so the template is ready when injected.
        template.init(config);

        return template;
    }

}
