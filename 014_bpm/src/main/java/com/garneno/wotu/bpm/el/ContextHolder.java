/*
 * Holds one static Spring ApplicationContext that callers store with the setter and read from
 * anywhere; the getter returns null until the setter has run.
 */
package com.garneno.wotu.bpm.el;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

public class ContextHolder {
    private static ApplicationContext context;

    public static ApplicationContext getApplicationContext() {
        return context;
    }

    public static void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }
}
