/*
 * Binds each wotu.rpc.mock.adress.<name> entry into the map, keyed by the name after the prefix.
 * The map stays empty when nothing is configured.
 */
package com.garneno.wotu.feignconfigration;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * wotu.rpc.mock.adress.&lt;feign client name&gt;=mock 地址
 */
@ConfigurationProperties(prefix = "wotu.rpc.mock")
public class WotuFeignProperties {

    private Map<String, String> adress = new HashMap<>();

    public Map<String, String> getAdress() {
        return adress;
    }

    public void setAdress(Map<String, String> adress) {
        this.adress = adress;
    }
}
