/*
 * Drives the e-card export endpoints over real HTTP against the server started on a random port,
 * using a card filled through the same API a client uses. ownCard sets up a company with domain
 * info, an account and its first e-card, and each test then reads or exports that card. The call
 * helper sends every request with an optional bearer token, asserts the status and returns the raw
 * bytes. Callers then decode each export with its own charset: UTF-8, US-ASCII, Big5, windows-1252
 * or UTF-16.
 */
package com.zenvetia.worldcard.team.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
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
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.support.TestSeed;

/** J12 own e-card export, J13 public e-card view and export, J14 address line through the JNI wrapper. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class MycardExportHttpTest {

    // Spring Boot binds this template to the random port, so relative paths such as /api/... reach
    // the running server.
    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TestSeed seed;

    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;

    @Autowired
    private AccountDao accountDao;

    // Resolves the dated folder that vCard exports are written to; only the same-millisecond test
    // uses it, to count files.
    @Autowired
    private PathManager exportPathManager;

    /** Seeds an account whose first e-card holds a name, e-mail, phone and job; returns {token, mycardId, owner guid}. */
    private String[] ownCard() {
        Company company = seed.company();
        // Stores the company's domain info as JSON under COMPANY_DOMAIN_INFO before any card is
        // read; MycardTest shows these values make up the card URL.
        companyGlobalInfoService.createNewProperties("COMPANY_DOMAIN_INFO",
                "{\"enableHttps\":false,\"domain\":\"cards.example.test\",\"port\":8080}", company.getGuid());
        Account owner = seed.account(company, UserRole.NORMAL_USER);
        String token = seed.token(owner);
        // A new account already owns e-cards, so the id is taken from the setting list rather than
        // created; index 0 is the card every test here works on.
        String mycardId = json(call(HttpMethod.POST, "/api/mycard/get_mycard_setting", null, token, 200)).get("data").get(0).get("mycardId").asText();
        Map<String, Object> name = new HashMap<>();
        name.put("firstName", "Ada");
        name.put("lastName", "Lovelace");
        Map<String, Object> email = new HashMap<>();
        email.put("type", "BUSINESS");
        email.put("value", "ada@engine.example");
        Map<String, Object> phone = new HashMap<>();
        phone.put("type", "CELL");
        phone.put("value", "+44 20 1234 5678");
        Map<String, Object> job = new HashMap<>();
        job.put("companyName", "Analytical Engines");
        job.put("jobTitle", "Analyst");
        Map<String, Object> update = new HashMap<>();
        // Only UC_CONTENT is listed, so the content fields below are applied; MycardTest adds
        // UC_LOGO when it also sends a logo.
        update.put("updateComponents", Collections.singletonList("UC_CONTENT"));
        update.put("names", Collections.singletonList(name));
        update.put("emails", Collections.singletonList(email));
        update.put("phones", Collections.singletonList(phone));
        update.put("jobinfos", Collections.singletonList(job));
        // The note holds a real newline so the vCard check can see it written escaped.
        update.put("note", "Line one\nLine two");
        // The 200 check inside call is the only check here; the stored content is verified later
        // by the export assertions.
        call(HttpMethod.POST, "/api/mycard/upsert_mycard?mycardId=" + mycardId, update, token, 200);
        // Callers index the result directly: [0] token, [1] card id, [2] owner guid.
        return new String[] {token, mycardId, owner.getGuid()};
    }

    @Test
    public void exportOwnEcard() {
        String[] card = ownCard();
        String token = card[0];
        String id = card[1];
        // Both vCard targets must produce the same core lines, so one loop checks each of them.
        for (String target : Arrays.asList("APPLE_ADDRESS_BOOK", "GOOGLE_CONTACT")) {
            String vcard = text(call(HttpMethod.POST, "/api/mycard/export_to_vcard?vcardTarget=" + target + "&mycardId=" + id,
                    null, token, 200), StandardCharsets.UTF_8);
            assertTrue(vcard, vcard.startsWith("BEGIN:VCARD"));
            // The vCard N value is family;given, so the seeded name shows up as last name,
            // semicolon, first name.
            assertTrue(vcard, vcard.contains("Lovelace;Ada"));
            assertTrue(vcard, vcard.contains("ada@engine.example"));
            assertTrue(vcard, vcard.contains("+44 20 1234 5678"));
            // Properties end with CRLF, so this checks that ORG and TITLE are adjacent lines in
            // that order.
            assertTrue(vcard, vcard.contains("ORG:Analytical Engines\r\nTITLE:Analyst\r\n"));
            // The newline inside the note must come out as the two characters backslash and n, as
            // vCard text values require.
            assertTrue(vcard, vcard.contains("NOTE:Line one\\nLine two\r\n"));
            assertTrue(vcard, vcard.trim().endsWith("END:VCARD"));
        }
        // The CSV charset follows langCode: en is decoded as US-ASCII, zh_tw as Big5 and de as
        // windows-1252; with the wrong charset the localized header checks would fail.
        String[] outlookEn = text(call(HttpMethod.POST, "/api/mycard/export_to_outlookcsv?langCode=en&mycardId=" + id,
                null, token, 200), StandardCharsets.US_ASCII).split("\n");
        String[] outlookTw = text(call(HttpMethod.POST, "/api/mycard/export_to_outlookcsv?langCode=zh_tw&mycardId=" + id,
                null, token, 200), Charset.forName("Big5")).split("\n");
        assertTrue(outlookEn[0], outlookEn[0].startsWith("First Name,Middle Name,Last Name,"));
        // The zh_tw header starts with a localized column name, written here as Unicode escapes.
        assertTrue(outlookTw[0], outlookTw[0].startsWith("\u540d\u5b57,"));
        // Columns follow the header order of first, middle, last, suffix, company, department and
        // title; filled fields are quoted and empty ones are bare commas, e.g.
        // "Ada",,"Lovelace",,.
        String outlookRow = "\"Ada\",,\"Lovelace\",,\"Analytical Engines\",,\"Analyst\",";
        assertTrue(outlookEn[1], outlookEn[1].startsWith(outlookRow) && outlookEn[1].contains(",\"+44 20 1234 5678\",,\"ada@engine.example\","));
        // Only the header row is localized: the data row must be the same text in both languages.
        assertEquals(outlookEn[1], outlookTw[1]);
        String outlookDe = text(call(HttpMethod.POST, "/api/mycard/export_to_outlookcsv?langCode=de&mycardId=" + id,
                null, token, 200), Charset.forName("windows-1252"));
        // The German header has non-ASCII letters, which survive only if the bytes are
        // windows-1252.
        assertTrue(outlookDe, outlookDe.startsWith("Vorname,Weitere Vornamen,Nachname,Suffix,Firma,Abteilung,Position,Straße geschäftlich,"));
        // Java's UTF-16 decoder honours a byte-order mark when one is present and otherwise reads
        // big-endian.
        String[] gmail = text(call(HttpMethod.POST, "/api/mycard/export_to_googlecsv?mycardId=" + id, null, token, 200),
                StandardCharsets.UTF_16).split("\n");
        assertTrue(gmail[0], gmail[0].startsWith("Given Name,Additional Name,Family Name,"));
        // The BUSINESS e-mail type is expected as Work in the column just before the address.
        assertTrue(gmail[1], gmail[1].startsWith("\"Ada\",,\"Lovelace\",") && gmail[1].contains("\"Work\",\"ada@engine.example\""));
        // someone else's token gets no export
        String other = seed.token(seed.account(seed.company(), UserRole.NORMAL_USER));
        // The card exists, so another account's token gets 403 rather than 404.
        call(HttpMethod.POST, "/api/mycard/export_to_googlecsv?mycardId=" + id, null, other, 403);
    }

    @Test
    public void publicEcard() {
        String[] card = ownCard();
        String id = card[1];
        // disabled card: refused to anyone without a token
        call(HttpMethod.GET, "/api/mycard_unauth/get_mycard?mycardId=" + id, null, null, 403);
        call(HttpMethod.GET, "/api/mycard_unauth/export_to_vcard?mycardId=" + id, null, null, 403);

        // Enabling goes through the authenticated path with the owner's token; after it, the same
        // unauthenticated calls must answer 200.
        call(HttpMethod.POST, "/api/mycard/update_mycard_enable_option?enableMycard=true&mycardId=" + id, null, card[0], 200);
        JsonNode shown = json(call(HttpMethod.GET, "/api/mycard_unauth/get_mycard?mycardId=" + id, null, null, 200)).get("data");
        assertEquals("Ada", shown.get("names").get(0).get("firstName").asText());
        assertEquals("ada@engine.example", shown.get("emails").get(0).get("value").asText());
        String vcard = text(call(HttpMethod.GET, "/api/mycard_unauth/export_to_vcard?mycardId=" + id, null, null, 200), StandardCharsets.UTF_8);
        assertTrue(vcard, vcard.contains("Lovelace;Ada") && vcard.contains("ada@engine.example"));
        String csv = text(call(HttpMethod.GET, "/api/mycard_unauth/export_to_outlookcsv?langCode=en&mycardId=" + id, null, null, 200),
                StandardCharsets.US_ASCII);
        assertTrue(csv, csv.contains("Lovelace") && csv.contains("ada@engine.example"));
        // Unlike the other unauthenticated calls here, the googlecsv export is sent as POST.
        String gmail = text(call(HttpMethod.POST, "/api/mycard_unauth/export_to_googlecsv?mycardId=" + id, null, null, 200),
                StandardCharsets.UTF_16);
        assertTrue(gmail, gmail.contains("Lovelace") && gmail.contains("ada@engine.example"));

        // An unknown id gives 404, kept apart from the 403 for a card that exists but may not be
        // shown.
        call(HttpMethod.GET, "/api/mycard_unauth/get_mycard?mycardId=not-a-card", null, null, 404);
        call(HttpMethod.GET, "/api/mycard_unauth/export_to_vcard?mycardId=not-a-card", null, null, 404);

        // the owner resigns and its former address goes to another active account: the card stays refused
        Account owner = accountDao.findOne(card[2]);
        String email = owner.getEmail();
        owner.setEmail("former-" + email);
        owner.setStatus(UserStatus.RESIGNED);
        accountDao.save(owner);
        Account successor = seed.account(seed.company(), UserRole.NORMAL_USER);
        successor.setEmail(email);
        accountDao.save(successor);
        call(HttpMethod.GET, "/api/mycard_unauth/get_mycard?mycardId=" + id, null, null, 403);
        // The logo endpoint is refused the same way, so the check covers image data as well as
        // card data.
        call(HttpMethod.GET, "/api/mycard_unauth/get_mycard_image_base64?imageType=LOGO&mycardId=" + id, null, null, 403);
    }

    @Test
    public void exportsInTheSameMillisecondKeepTheirOwnFiles() {
        String[] card = ownCard();
        // Freezing Joda time gives both exports the same timestamp; two new files show that
        // neither export overwrote the other.
        DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis());
        try {
            // The folder name is today's date as yyyy_MM_dd, taken under the frozen clock so it is
            // the folder the exports use.
            File folder = exportPathManager.CreateFullyPath(DateTimeFormat.forPattern("yyyy_MM_dd").print(new DateTime())).toFile();
            // Counting before and after tolerates files that other tests left in the same dated
            // folder.
            int files = folder.list().length;
            call(HttpMethod.POST, "/api/mycard/export_to_vcard?vcardTarget=GOOGLE_CONTACT&mycardId=" + card[1], null, card[0], 200);
            call(HttpMethod.POST, "/api/mycard/export_to_vcard?vcardTarget=GOOGLE_CONTACT&mycardId=" + card[1], null, card[0], 200);
            assertEquals(files + 2, folder.list().length);
        } finally {
            // Restoring the system clock in finally keeps the frozen time out of later tests in
            // the same JVM.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void googleAddressLine() {
        Map<String, String> address = new HashMap<>();
        address.put("street", "1 Main St");
        address.put("city", "Taipei");
        address.put("state", "TW");
        address.put("zip", "100");
        address.put("countryName", "Taiwan");
        // Present parts are joined with comma-space in the order street, city, state, zip,
        // country.
        assertEquals("1 Main St, Taipei, TW, 100, Taiwan", googleAddress(address));
        address.put("city", "");
        address.remove("zip");
        // An empty city and a missing zip are both skipped, leaving no doubled separators.
        assertEquals("1 Main St, TW, Taiwan", googleAddress(address));
    }

    private String googleAddress(Map<String, String> address) {
        // Sends the map as a JSON body with no token and returns the joined line found under data.
        return json(call(HttpMethod.POST, "/api/mycard_unauth/trans_to_googleaddress", address, null, 200)).get("data").asText();
    }

    private static String text(ResponseEntity<byte[]> response, Charset charset) {
        // Decodes the whole body with the charset the caller chose for that export.
        return new String(response.getBody(), charset);
    }

    // Asks for byte[] so exports in any charset arrive unchanged. The failure message shows the
    // URL and the body read as UTF-8, so a wrong status also shows the server's answer.
    private ResponseEntity<byte[]> call(HttpMethod method, String url, Object body, String token, int expectedStatus) {
        HttpHeaders headers = new HttpHeaders();
        // A null token sends no Authorization header; the public-card and refusal cases rely on
        // this.
        if (token != null) {
            headers.set("Authorization", "Bearer " + token);
        }
        ResponseEntity<byte[]> response = rest.exchange(url, method, new HttpEntity<>(body, headers), byte[].class);
        assertEquals(url + " " + (response.getBody() == null ? "" : new String(response.getBody(), StandardCharsets.UTF_8)),
                expectedStatus, response.getStatusCodeValue());
        return response;
    }

    // A parse failure is rethrown as an AssertionError, so the test fails with the cause and
    // callers need no checked exception.
    private static JsonNode json(ResponseEntity<byte[]> response) {
        try {
            return new ObjectMapper().readTree(response.getBody());
        } catch (java.io.IOException ex) {
            throw new AssertionError(ex);
        }
    }
}
