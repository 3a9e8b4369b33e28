package com.zenvetia.worldcard.team.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvetia.worldcard.team.Application;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.contact.Office365ContactOrigin;
import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.dto.ContactServerSettingsWithTokenDto;
import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactname;
import com.zenvetia.worldcard.team.enums.SupportContactServer;
import com.zenvetia.worldcard.team.exception.HttpConnectionException;
import com.zenvetia.worldcard.team.scheduler.job.OutsideServerJobsTest;
import com.zenvetia.worldcard.team.support.TestSeed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;

/**
 * The Graph calls the contact-server sync job does not make, and the name fields its insert and update
 * write, against stubs/java/Office365StandIn
 * (started, and office365.graph.url pointed at it, by the same context as OutsideServerJobsTest).
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {Application.class, TestSeed.class})
@ContextConfiguration(initializers = OutsideServerJobsTest.StandIns.class)
public class Office365OperationServiceTest {

    @Autowired private Office365OperationService office365OperationService;
    @Value("${office365.graph.url}") private String graphUrl;
    // The test's own Graph client, kept separate from the one the service uses.
    private final RestTemplate http = new RestTemplate(new OkHttp3ClientHttpRequestFactory());
    // Passed into every service call.
    private final OkHttpClient client = new OkHttpClient();
    // Random for each test instance, and sent both by the test's own requests and to the service,
    // so both sides act on the same mailbox.
    private final String token = "token-" + UUID.randomUUID();

    private HttpHeaders headers(String contentType) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Bearer " + token);
        headers.set("Content-Type", contentType);
        return headers;
    }

    /** A contact made in the mailbox by another Graph client. */
    private Map<String, Object> createRecord(String givenName) {
        // Posts a record holding only givenName; the returned body carries the id and the
        // parentFolderId used later.
        return http.exchange(graphUrl + "/contacts", HttpMethod.POST,
                new HttpEntity<>(Collections.singletonMap("givenName", givenName), headers("application/json")), Map.class).getBody();
    }

    // HttpConnectionException is caught so its message can be checked; the AssertionError from
    // fail is not caught, so the test fails when no error is thrown.
    private static void assertGraphError(String code, Supplier<?> call) {
        try {
            call.get();
            fail("expected the Graph error " + code);
        } catch (HttpConnectionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("[code]:" + code));
        }
    }

    @Test
    public void readsChangedRecordsSimpleRecordsTheContactFolderAndPhotos() {
        Map<String, Object> ann = createRecord("Ann");
        String annId = (String) ann.get("id");
        String bobId = (String) createRecord("Bob").get("id");

        // changed since a time given in any zone; only ids and modification times come back
        DateTime minuteAgo = new DateTime(DateTimeZone.forOffsetHours(8)).minusMinutes(1);
        List<Office365ContactOrigin> changed = office365OperationService.findContactRecordsAfterSpecifiedTime(minuteAgo, token, null, client).getValue();
        // Exactly Ann and Bob, so nothing else may be visible under this token.
        assertEquals(2, changed.size());
        assertTrue(changed.stream().map(Office365ContactOrigin::getId).collect(Collectors.toSet()).containsAll(Arrays.asList(annId, bobId)));
        // Changed records carry only their id and modification time; other fields such as
        // givenName stay null.
        assertTrue(changed.stream().allMatch(c -> c.getLastModifiedDateTime() != null && c.getGivenName() == null));
        // One minute ahead at UTC-8: no record changed after that, so the list is empty.
        DateTime inAMinute = new DateTime(DateTimeZone.forOffsetHours(-8)).plusMinutes(1);
        assertEquals(0, office365OperationService.findContactRecordsAfterSpecifiedTime(inAMinute, token, null, client).getValue().size());
        // An empty token is refused with the Graph code InvalidAuthenticationToken.
        assertGraphError("InvalidAuthenticationToken", () -> office365OperationService.findContactRecordsAfterSpecifiedTime(minuteAgo, "", null, client));

        Office365ContactOrigin simple = office365OperationService.findContactSimpleRecord(annId, token, client);
        assertEquals(annId, simple.getId());
        assertNotNull(simple.getLastModifiedDateTime());
        // An unknown id is reported with the Graph code ErrorItemNotFound.
        assertGraphError("ErrorItemNotFound", () -> office365OperationService.findContactSimpleRecord("AAMkmissing", token, client));

        // the default folder is the one new contacts go to
        assertEquals(ann.get("parentFolderId"), office365OperationService.findContactFolderId(
                new ContactServerSettingsWithTokenDto(SupportContactServer.OFFICE365, new ContactServerSettingsWithTokenDto.BasicToken(token)), client));
        assertGraphError("InvalidAuthenticationToken", () -> office365OperationService.findContactFolderId(
                new ContactServerSettingsWithTokenDto(SupportContactServer.OFFICE365, new ContactServerSettingsWithTokenDto.BasicToken("")), client));

        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // Uploads the raw bytes as Ann's photo; Bob never gets one.
        http.exchange(graphUrl + "/contacts/" + annId + "/photo/$value", HttpMethod.PUT, new HttpEntity<>(jpeg, headers("image/jpeg")), String.class);
        assertArrayEquals(jpeg, office365OperationService.findContactPhoto(annId, token, client));
        // A contact without a photo gives null rather than an error.
        assertNull(office365OperationService.findContactPhoto(bobId, token, client));
    }

    @Test
    public void namePrefixGoesToTitleAndSuffixToGeneration() throws Exception {
        Contactname name = new Contactname();
        name.setFirstName("Ann");
        name.setPrefix("Dr.");
        name.setSuffix("Jr.");
        Contact contact = new Contact();
        contact.setGuid(UUID.randomUUID().toString());
        contact.setContactnames(Arrays.asList(name));
        // A new Contact with a random guid, wrapped for the insert; the returned record's id is
        // used to read it back.
        String id = office365OperationService.insertContactRecord(new ContactInfoForResponse(contact), token, client).getId();
        Map<String, Object> stored = http.exchange(graphUrl + "/contacts/" + id, HttpMethod.GET, new HttpEntity<>(headers("application/json")), Map.class).getBody();
        // The prefix is stored as title and the suffix as generation.
        assertEquals(Arrays.asList("Dr.", "Jr."), Arrays.asList(stored.get("title"), stored.get("generation")));

        name.setPrefix("Prof.");
        // The update is given the record as it is now on the server, fetched by id, along with the
        // changed contact.
        office365OperationService.updateContactRecord(new ContactInfoForResponse(contact), id, token,
                office365OperationService.findContactRecordByContactServerId(id, token, client), true, client);
        stored = http.exchange(graphUrl + "/contacts/" + id, HttpMethod.GET, new HttpEntity<>(headers("application/json")), Map.class).getBody();
        // Only the title changes; generation keeps "Jr.".
        assertEquals(Arrays.asList("Prof.", "Jr."), Arrays.asList(stored.get("title"), stored.get("generation")));
    }
}
