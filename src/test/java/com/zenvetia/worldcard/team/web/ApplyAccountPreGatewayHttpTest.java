package com.zenvetia.worldcard.team.web;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

import com.fasterxml.jackson.databind.JsonNode;
import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.support.TestSeed;

/**
 * J7 up to the HR gateway: with TSMCCust=true ApplyAccount serves a single-company server only. The password and
 * licence checks come after the gateway call and are left to the gateway's tests.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestPropertySource(properties = "TSMCCust=true")
public class ApplyAccountPreGatewayHttpTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TestSeed seed;

    @Test
    public void applyAccountRefusedOnMultiCompanyServer() {
        seed.company();
        seed.company();
        Map<String, String> apply = new HashMap<>();
        apply.put("email", "applicant@example.test");
        apply.put("password", "short");
        apply.put("name", "Applicant");
        ResponseEntity<JsonNode> response = rest.postForEntity("/system/ApplyAccount?languageCode=en", apply, JsonNode.class);
        assertEquals(403, response.getStatusCodeValue());
        assertEquals("func not multiCompany", response.getBody().get("message").asText());
    }
}
