package com.garneno.wotu.rpc.dubbo;

import com.alibaba.cola.dto.SingleResponse;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.spring.ServiceBean;
import com.garneno.wotu.base.context.UserContext;

import org.springframework.context.ApplicationContext;

/**
 * A Dubbo service of the tests: answers the id of the user the call runs for.
 */
public interface EchoService {

    SingleResponse<Long> user();

    String name();

    /**
     * Exports the service once on the injvm protocol, with the program's context handed to Dubbo as
     * a Spring bean does, and refers to it directly, without a registry.
     */
    static EchoService refer(ApplicationContext context) {
        synchronized (EchoService.class) {
            if (Exported.service == null) {
                ServiceBean<EchoService> service = new ServiceBean<>();
                service.setApplicationContext(context);
                service.setApplicationEventPublisher(context);
                service.setApplication(application());
                service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
                service.setProtocol(new ProtocolConfig("injvm"));
                service.setInterface(EchoService.class);
                service.setRef(new EchoService() {
                    public SingleResponse<Long> user() {
                        return SingleResponse.of(UserContext.getUser());
                    }

                    public String name() {
                        return "echo";
                    }
                });
                service.export();
                Exported.service = service;
            }
        }
        ReferenceConfig<EchoService> reference = new ReferenceConfig<>();
        reference.setApplication(application());
        reference.setInterface(EchoService.class);
        reference.setUrl("injvm://127.0.0.1/" + EchoService.class.getName());
        return reference.get();
    }

    // without Dubbo's QoS console, which would listen on port 22222
    static ApplicationConfig application() {
        ApplicationConfig application = new ApplicationConfig("wotu");
        application.setQosEnable(false);
        return application;
    }

    class Exported {
        static ServiceBean<EchoService> service;
    }
}
