/*
 * Starts the Spring Boot application; prePostEnabled turns on the @PreAuthorize and @PostAuthorize
 * checks that bean methods declare.
 */
package com.zenvetia.worldcard.team;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;

@SpringBootApplication
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
