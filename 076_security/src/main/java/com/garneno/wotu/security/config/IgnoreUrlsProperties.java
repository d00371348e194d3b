package com.garneno.wotu.security.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Paths open without a token (wotu.security.ignored-urls); @IgnoreAuth handler paths are added.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "wotu.security")
public class IgnoreUrlsProperties {

    private List<String> ignoredUrls = new ArrayList<>();
}
