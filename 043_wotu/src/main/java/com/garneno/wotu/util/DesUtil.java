package com.garneno.wotu.util;

/**
 * Registered as a bean for process expressions (bpm EncryptBeanDefinitionRegistry); no member is
 * called yet.
 */
public class DesUtil {
}
