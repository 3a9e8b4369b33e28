/*
 * Boots the whole application on a random port and makes three checks in one test: the migration
 * table has successful entries, the stored database type is PostgreSQL, and an unknown URL answers
 * 404.
 */
package com.zenvetia.worldcard.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/** J0: the server starts against PostgreSQL, Flyway has migrated, and Tomcat answers HTTP. */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ApplicationStartTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    public void startsMigratedAndAnswers() {
        // schema_version is the Flyway history table here; only rows whose success column is true
        // are counted.
        Integer migrations = jdbcTemplate.queryForObject("SELECT count(*) FROM schema_version WHERE success", Integer.class);
        assertTrue(migrations >= 1);
        // globalinfo holds configuration as key and value rows, and DATABASE_TYPE must hold
        // POSTGRESQL.
        assertEquals("POSTGRESQL",
                jdbcTemplate.queryForObject("SELECT configvalue FROM globalinfo WHERE configkey = ?", String.class, "DATABASE_TYPE"));
        // An unmapped path under /system must come back as 404, which shows that requests reach
        // the running server.
        assertEquals(HttpStatus.NOT_FOUND, restTemplate.getForEntity("/system/NoSuchEndpoint", String.class).getStatusCode());
    }
}
