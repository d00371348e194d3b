/*
 * Builds a validator from the default Bean Validation provider and supplies it as the
 * repositoryValidator bean that the repository event handler injects.
 */
package com.garneno.wotu.data.api.valid;

import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.Bean;

@Configurable
public class RepositoryRestValidAutoConfiguration {
	
	@Bean
    public Validator repositoryValidator () {
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        return factory.getValidator();
    }
	
}
