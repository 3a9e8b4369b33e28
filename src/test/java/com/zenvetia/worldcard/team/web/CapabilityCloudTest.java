/*
 * Boots the full application with Servertype set to Linux_Server_Cloud and checks, over real HTTP,
 * what the server reports about its own capabilities. The combined getUIDisplayOption object and
 * the three single-purpose endpoints are read from the same context, so they must agree on cloud,
 * multi-company and simplified UI.
 */
package com.zenvetia.worldcard.team.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

import com.fasterxml.jackson.databind.JsonNode;

/** J4 on a cloud server (Servertype=Linux_Server_Cloud): cloud, multi-company, simplified UI, subscription instead of registry. */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestPropertySource(properties = "Servertype=Linux_Server_Cloud")
public class CapabilityCloudTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    public void cloudServerCapabilities() {
        // Every endpoint wraps its answer in a "data" field, which is unwrapped first. A missing
        // flag makes get return null, so the test fails with an exception rather than an
        // assertion.
        JsonNode option = rest.getForObject("/system/getUIDisplayOption", JsonNode.class).get("data");
        assertTrue(option.get("isCloud").asBoolean());
        assertTrue(option.get("isIsMultiCompany").asBoolean());
        assertFalse(option.get("isSupportBackupRestore").asBoolean());
        assertFalse(option.get("isSupportRetistry").asBoolean());
        assertTrue(option.get("isSupportSubscription").asBoolean());
        assertFalse(option.get("isSupportSecuritySetting").asBoolean());
        assertTrue(option.get("isSimplyUI").asBoolean());
        assertEquals("", option.get("custom").asText());
        assertTrue(rest.getForObject("/system/getIsMultiCompanyFrame", JsonNode.class).get("data").asBoolean());
        assertTrue(rest.getForObject("/system/getIsSimplifyUI", JsonNode.class).get("data").asBoolean());
        assertTrue(rest.getForObject("/system/IsCloud", JsonNode.class).get("data").asBoolean());
    }
}
