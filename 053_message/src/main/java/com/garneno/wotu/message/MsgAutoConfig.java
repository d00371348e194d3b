/*
 * Registers MsgProperties for binding under wotu.msg only when a wotu.msg property is present and
 * not set to false.
 */
package com.garneno.wotu.message;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "wotu.msg")
@EnableConfigurationProperties(MsgProperties.class)
public class MsgAutoConfig {
}
