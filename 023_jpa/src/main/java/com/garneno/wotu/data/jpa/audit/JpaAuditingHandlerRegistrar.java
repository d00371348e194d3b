package com.garneno.wotu.data.jpa.audit;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.boot.autoconfigure.orm.jpa.EntityManagerFactoryBuilderCustomizer;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

/**
 * Puts the JPA auditing handler on every entity: the mapping file {@value #AUDITING_ORM_XML}
 * declares Spring Data's AuditingEntityListener as a default entity listener, so @CreatedDate,
 * @CreatedBy, @LastModifiedDate and @LastModifiedBy are filled without @EntityListeners.
 */
public class JpaAuditingHandlerRegistrar implements ImportBeanDefinitionRegistrar {
    public static final String AUDITING_ORM_XML = "META-INF/wotu-auditing-orm.xml";

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        registry.registerBeanDefinition("wotuAuditingEntityManagerFactoryCustomizer", new RootBeanDefinition(AuditingMappingCustomizer.class));
    }

    static class AuditingMappingCustomizer implements EntityManagerFactoryBuilderCustomizer {
        @Override
        public void customize(EntityManagerFactoryBuilder builder) {
            builder.setPersistenceUnitPostProcessors(pui -> pui.addMappingFileName(AUDITING_ORM_XML));
        }
    }
}
