/*
 * Wires the design-time file editor into a Spring Boot servlet application, and only does so when
 * wotu.design.url is set. The bound properties feed one service bean, and the servlet bean is
 * mapped under that URL so that its handlers can call the service.
 */
package com.garneno.wotu.groovy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "wotu.design.url")
@EnableConfigurationProperties(WotuDesignProperties.class)
public class WotuDesignAutoConfiguration {
    private final static Logger log = LoggerFactory.getLogger(WotuDesignAutoConfiguration.class);
    @Autowired
    public WotuDesignProperties properties;

    @Bean
    public WotuDesignService wotuDesignService(){
        return new WotuDesignService(properties);
    }

    @Bean
    public WotuDesignServlet wotuDesignServlet(){
        return new WotuDesignServlet();
    }

    @Bean
    public ServletRegistrationBean<WotuDesignServlet> getServletDesign() {
        String url = properties.getUrl()+"/*";
        log.info("\r\n=================================\r\n " +
                "DesignServerLessServlet Registration : \"{}\"" +
                "\r\n================================",url);
        // Inside a @Configuration class this call returns the same servlet bean Spring manages, so
        // its injected fields are filled.
        return new ServletRegistrationBean(wotuDesignServlet(), url);
    }
}
