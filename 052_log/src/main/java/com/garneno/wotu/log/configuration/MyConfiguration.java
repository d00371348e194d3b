/*
 * An empty Spring configuration class that registers no beans of its own.
 */
package com.garneno.wotu.log.configuration;

import org.springframework.context.annotation.Configuration;

@Configuration
public class MyConfiguration {

}
