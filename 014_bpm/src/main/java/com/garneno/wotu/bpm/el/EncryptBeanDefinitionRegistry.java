/*
 * Before any beans are created, adds bean definitions for a fixed list of utility classes to the
 * Spring registry so they can be referenced as beans by name. Each class is registered with
 * default bean settings under its simple class name.
 */
package com.garneno.wotu.bpm.el;

import com.garneno.wotu.util.DesUtil;
import com.garneno.wotu.util.EncryptAESUtil;
import com.garneno.wotu.util.EncryptionUtils;
import com.garneno.wotu.util.JSONPathUtils;
import com.garneno.wotu.util.JsonXmlUtils;
import com.garneno.wotu.util.RsaUtil;
import com.garneno.wotu.util.XPathUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.stereotype.Component;

@Component
public class EncryptBeanDefinitionRegistry implements BeanDefinitionRegistryPostProcessor {

   private static final Logger log = LoggerFactory.getLogger(EncryptBeanDefinitionRegistry.class);

   @Override
   public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {

      Class<?> [] clz = {EncryptAESUtil.class, RsaUtil.class, DesUtil.class, EncryptionUtils.class, EncryptionUtils.RSA.class,
              JSONPathUtils.class, XPathUtils.class, JsonXmlUtils.class};
      // Create BeanDefinition
      for(Class<?> c : clz){
         // The raw definition sets only the bean class, so scope, laziness and wiring keep
         // Spring's defaults.
         BeanDefinitionBuilder befinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(c);
         BeanDefinition beanDefinition = befinitionBuilder.getRawBeanDefinition();
         // The bean name is the simple name, so the nested EncryptionUtils.RSA is registered as
         // "RSA". Whether a name that is already registered is replaced or rejected depends on the
         // registry's overriding setting.
         registry.registerBeanDefinition(c.getSimpleName(), beanDefinition);
      }

   }

   /**
    * The interface requires this method, but once the bean factory is ready there is nothing left
    * to adjust.
    */
   @Override
   public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

   }

}
