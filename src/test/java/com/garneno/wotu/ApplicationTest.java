package com.garneno.wotu;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * Every test runs against the one program context, started as demostartApp starts it, with its
 * own settings and the local services.
 */
@SpringBootTest(classes = demostartApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApplicationTest {
}
