package com.garneno.wotu.sso;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * SSO settings (wotu.sso.*): ignore holds the path patterns AuthFilter lets through unchecked.
 */
@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "wotu.sso")
public class SsoProperties {

    private List<String> ignore = new ArrayList<>();
}
