/*
 * Checks the authenticated e-card endpoints over HTTP for one new account: the card settings,
 * reading a card, updating its content and logo, enabling it, and the refusals. The single test
 * runs as a chain in which each step reads back what the step before it wrote, so reordering the
 * steps breaks the assertions. The call helper adds a bearer token when one is given, asserts the
 * status with the body in the message and returns the parsed JSON body.
 */
package com.zenvetia.worldcard.team.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;

import com.fasterxml.jackson.databind.JsonNode;
import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.support.TestSeed;

/** J11: an account lists, reads, edits and enables its own e-cards; others' cards, bad ids and calls without a token are refused. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class MycardTest {

    // Sent as the logo and expected back exactly from the image endpoint, so the value must stay
    // unchanged.
    private static final String LOGO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TestSeed seed;

    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;

    @Test
    public void ownEcard() {
        Company company = seed.company();
        // The https flag, domain and port 8443 set here are what the expected card URL below is
        // built from.
        companyGlobalInfoService.createNewProperties("COMPANY_DOMAIN_INFO",
                "{\"enableHttps\":true,\"domain\":\"cards.example.test\",\"port\":8443}", company.getGuid());
        Account owner = seed.account(company, UserRole.NORMAL_USER);
        String token = seed.token(owner);

        JsonNode settings = call(HttpMethod.POST, "/api/mycard/get_mycard_setting", null, token, 200).get("data");
        // A new account already owns two e-cards; only the first is used below.
        assertEquals(2, settings.size());
        String mycardId = settings.get(0).get("mycardId").asText();
        assertEquals("https://cards.example.test:8443/mycard/" + mycardId + "?openExternalBrowser=1", settings.get(0).get("url").asText());
        // Cards start disabled, yet a QR code is already present.
        assertFalse(settings.get(0).get("enabled").asBoolean());
        assertFalse(settings.get(0).get("qrCodeBase64").asText().isEmpty());

        // a card never edited shows the account's name and e-mail
        JsonNode card = call(HttpMethod.GET, "/api/mycard/get_mycard?mycardId=" + mycardId, null, token, 200).get("data");
        // Before any edit, the card shows the account's display name as its first name and the
        // account e-mail as its first e-mail.
        assertEquals(owner.getDisplayName(), card.get("names").get(0).get("firstName").asText());
        assertEquals(owner.getEmail(), card.get("emails").get(0).get("value").asText());

        Map<String, Object> update = new HashMap<>();
        // Both UC_CONTENT and UC_LOGO are listed, so one upsert changes the name and note and also
        // stores the logo.
        update.put("updateComponents", Arrays.asList("UC_CONTENT", "UC_LOGO"));
        update.put("names", Collections.singletonList(Collections.singletonMap("firstName", "Ada")));
        update.put("note", "hello");
        update.put("logoImageBase64", LOGO);
        call(HttpMethod.POST, "/api/mycard/upsert_mycard?mycardId=" + mycardId, update, token, 200);
        card = call(HttpMethod.GET, "/api/mycard/get_mycard?mycardId=" + mycardId, null, token, 200).get("data");
        assertEquals("Ada", card.get("names").get(0).get("firstName").asText());
        assertEquals("hello", card.get("note").asText());
        assertEquals(LOGO, call(HttpMethod.GET, "/api/mycard/get_mycard_image_base64?imageType=LOGO&mycardId=" + mycardId,
                null, token, 200).get("data").asText());

        // The enable call returns the new state in data, and the setting list must then report the
        // card as enabled.
        assertTrue(call(HttpMethod.POST, "/api/mycard/update_mycard_enable_option?enableMycard=true&mycardId=" + mycardId,
                null, token, 200).get("data").asBoolean());
        settings = call(HttpMethod.POST, "/api/mycard/get_mycard_setting", null, token, 200).get("data");
        assertTrue(settings.get(0).get("enabled").asBoolean());

        // refusals: no token, someone else's card, an id that is no card
        call(HttpMethod.GET, "/api/mycard/get_mycard?mycardId=" + mycardId, null, null, 401);
        String otherToken = seed.token(seed.account(company, UserRole.NORMAL_USER));
        call(HttpMethod.GET, "/api/mycard/get_mycard?mycardId=" + mycardId, null, otherToken, 403);
        call(HttpMethod.GET, "/api/mycard/get_mycard?mycardId=not-a-card", null, token, 404);
    }

    private JsonNode call(HttpMethod method, String url, Object body, String token, int expectedStatus) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.set("Authorization", "Bearer " + token);
        }
        ResponseEntity<JsonNode> response = rest.exchange(url, method, new HttpEntity<>(body, headers), JsonNode.class);
        assertEquals(url + " " + response.getBody(), expectedStatus, response.getStatusCodeValue());
        // The body is returned whatever the status, so callers that expect a refusal simply ignore
        // it.
        return response.getBody();
    }
}
