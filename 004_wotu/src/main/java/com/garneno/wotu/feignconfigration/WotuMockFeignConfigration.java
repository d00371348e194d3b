/*
 * Only when wotu.rpc.mock.enable is true, a Feign request interceptor is registered that sends
 * each call to the address configured under the client's target name. Clients with no configured
 * address keep their normal destination.
 */
package com.garneno.wotu.feignconfigration;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

/**
 * 开启这个配置以后，需要在配置文件中指定 adress
 */
@Configuration
@EnableConfigurationProperties(WotuFeignProperties.class)
@ConditionalOnProperty(value = "wotu.rpc.mock.enable",havingValue = "true")
public class WotuMockFeignConfigration {

    @Resource
    private WotuFeignProperties wotuFeignProperties;


    /**
     * 这里就是注册设置服务调用拦截器的。
     *
     * @return 返回一个RequestInterceptor 定义的是这个Bean的类型，实际返回的是一个匿名类。
     */
    @Bean
    public RequestInterceptor cloudContextInterceptor() {
        return new RequestInterceptor() {
            @Override
            public void apply(RequestTemplate template) {
                // The target name is the key into the address map, so a configured key must match
                // the client name exactly.
                String name = template.feignTarget().name();
                String adress = wotuFeignProperties.getAdress().get(name);
                // A missing or empty address leaves the template unchanged, so only listed clients
                // are redirected.
                if (!StringUtils.isEmpty(adress)) {
                    //rpc.mock有生效
                    template.target(adress);
                }
            }
        };
    }

}
