/*
 * Registers the studio design services and servlet only when "wotu.studio.design.url" is set and
 * not "false". It binds WotuDesignProperties and passes that same properties object to both
 * services. The servlet is mounted under the configured URL.
 */
package com.garneno.wotu.studio.design;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration("wotuStudioDesignAutoConfiguration")
@ConditionalOnProperty(name = "wotu.studio.design.url")
@EnableConfigurationProperties(WotuDesignProperties.class)
public class WotuDesignAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(WotuDesignAutoConfiguration.class);

    @Autowired
    public WotuDesignProperties properties;

    @Bean
    public WotuDesignModuleService wotuDesignModuleService(){
        return new WotuDesignModuleService(properties);
    }

    @Bean
    public WotuDesignEntityService wotuDesignEntityService(){
        return new WotuDesignEntityService(properties);
    }

    @Bean("wotuStudioDesignServlet")
    public WotuDesignServlet wotuDesignServlet(){
        return new WotuDesignServlet();
    }

    @Bean("getServletStudioDesign")
    public ServletRegistrationBean<WotuDesignServlet> getServletDesign(){
        String url = properties.getUrl()+ "/*";
        log.info("\r\n=================================\r\n DesignServerLessServlet Registration : \"{}\"\r\n================================", url);
        // Calling wotuDesignServlet() here goes through the configuration proxy, so the registered
        // servlet is the same singleton bean, not a second instance.
        ServletRegistrationBean<WotuDesignServlet> registration = new ServletRegistrationBean<>(wotuDesignServlet(), url);
        registration.setName("wotuStudioDesignServlet");
        return registration;
    }

}
