/*
 * Boots Spring, which scans this package and its subpackages for components such as the custom
 * validators.
 */
package com.garneno.wotu.common.validate;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ValidateDemoApplication {
	public static void main(String[] args) {
		SpringApplication.run(ValidateDemoApplication.class, args);
	}
}
