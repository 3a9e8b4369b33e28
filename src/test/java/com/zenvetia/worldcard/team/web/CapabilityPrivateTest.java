/*
 * Boots the application with its default properties and no Servertype override, and checks the
 * capability flags that a private server reports over HTTP. Each flag shared with the cloud test
 * is expected to take the opposite value here. The apply-account option must also be off.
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
import org.springframework.test.context.junit4.SpringRunner;

import com.fasterxml.jackson.databind.JsonNode;

/** J4 on a private server (Servertype=Linux_Server): the UI is told it is neither cloud nor multi-company. */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class CapabilityPrivateTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    public void privateServerCapabilities() {
        JsonNode option = rest.getForObject("/system/getUIDisplayOption", JsonNode.class).get("data");
        assertFalse(option.get("isCloud").asBoolean());
        assertFalse(option.get("isIsMultiCompany").asBoolean());
        assertTrue(option.get("isSupportBackupRestore").asBoolean());
        assertTrue(option.get("isSupportRetistry").asBoolean());
        assertFalse(option.get("isSupportSubscription").asBoolean());
        assertTrue(option.get("isSupportSecuritySetting").asBoolean());
        assertFalse(option.get("isSimplyUI").asBoolean());
        // Reported off here with no TSMCCust property set.
        assertFalse(option.get("isSupportApplyAccount").asBoolean());
        assertEquals("", option.get("custom").asText());
        // The single-purpose endpoints must repeat the flags from the option object, so a change
        // to one reporting path without the other fails here.
        assertFalse(rest.getForObject("/system/getIsMultiCompanyFrame", JsonNode.class).get("data").asBoolean());
        assertFalse(rest.getForObject("/system/getIsSimplifyUI", JsonNode.class).get("data").asBoolean());
        assertFalse(rest.getForObject("/system/IsCloud", JsonNode.class).get("data").asBoolean());
    }
}
