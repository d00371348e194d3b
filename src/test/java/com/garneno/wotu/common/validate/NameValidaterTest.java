/*
 * Checks that the custom parameter validators are beans, looked up by bean name, and that the name
 * validator accepts or refuses sample names. It then starts the validation demo application in a
 * separate context and checks its validator bean as well.
 */
package com.garneno.wotu.common.validate;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.common.validate.core.ParamValidator;
import com.garneno.wotu.common.validate.custom.NameValidater;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

class NameValidaterTest extends ApplicationTest {
    @Autowired
    Map<String, ParamValidator> validators;

    @Test
    void validatorsAreBeansAndTheDemoStartsAlone() {
        // Spring fills this map with every ParamValidator bean, keyed by bean name.
        ParamValidator name = validators.get("nameValidater");
        assertThat(name.validate("张三丰")).isTrue();
        // A two-character name and a name with a different first character are both refused.
        assertThat(name.validate("张三")).isFalse();
        assertThat(name.validate("李三丰")).isFalse();

        // Port 0 picks a free port so the demo does not clash with the running test server;
        // try-with-resources closes the second context after the check.
        try (ConfigurableApplicationContext demo = SpringApplication.run(ValidateDemoApplication.class, "--server.port=0", NO_ENGINE)) {
            assertThat(demo.getBean(NameValidater.class).validate("张无忌")).isTrue();
        }
    }
}
