/*
 * Checks on a private server how initialisation, re-initialisation and status endpoints behave
 * when every licence and subscription request is refused. Each POST goes through the base class's
 * postExpecting, so the order of outbound requests and the unchanged licence mode are checked
 * together. Accounts come from TestSeed; the admin's password is set through AccountService so
 * that the login inside ReInitial can pass.
 */
package com.zenvetia.worldcard.team.licence;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.TestPropertySource;

import com.fasterxml.jackson.databind.JsonNode;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.enums.UserRole;
import com.zenvetia.worldcard.team.service.AccountService;
import com.zenvetia.worldcard.team.support.TestSeed;

/** J1, J2 and J3 on a private server (Servertype=Linux_Server) against the refusing licence/subscription stand-in. */
@TestPropertySource(properties = "Servertype=Linux_Server")
public class PrivateServerLicenceTest extends LicenceStandInTestBase {

    /**
     * The only initialisation endpoint this Servertype accepts; the language code rides in the
     * query string.
     */
    private static final String INITIAL = "/system/Initial?languageCode=en";

    @Autowired
    private TestSeed seed;

    @Autowired
    private AccountService accountService;

    /**
     * J1 /system/Initial: a licence code is first checked as a subscription serial, then registered with the licence
     * server; a trial asks the subscription server for a service ID. Both refusals end in 405.
     */
    @Test
    public void initialIsRefused() {
        // A non-trial code makes two requests in this order: first the subscription serial check,
        // then, when that fails, the licence registration. Swapping them would fail the list
        // equality.
        assertEquals(asList("POST /PRS/api/sub/checkXD", LICENCE_REQUEST), postExpecting(405, INITIAL, initialBody("Abcd1234", false)));
        // With isTrial true the serial check and the licence registration are both skipped; only a
        // service ID is requested.
        assertEquals(asList("POST /PRS/api/sub/service_id"), postExpecting(405, INITIAL, initialBody("Abcd1234", true)));
    }

    /** The other initialisations refuse this Servertype (403); a bad password gives 462; neither asks a server. */
    @Test
    public void wrongServerTypeAndBadPasswordAskNoServer() {
        // Each of these endpoints rejects Linux_Server with 403 before looking at the body, so a
        // valid trial body still gets no further.
        for (String path : asList("/system/InitialCloudbyWeb", "/system/InitialbyCloudSingleAccount", "/system/InitialbyCloud",
                "/system/InitialbyDemo", "/system/InitialbyAuto")) {
            assertEquals(emptyList(), postExpecting(403, path, initialBody("Abcd1234", true)));
        }
        // Unlike the 403 cases, Initial accepts this Servertype, so the 462 shows password
        // validation runs before any server is asked.
        assertEquals(emptyList(), postExpecting(462, INITIAL, initialBody("short", true)));
    }

    /** J2 /system/ReInitial: the admin's login passes, then the licence server refuses the re-registration (405); a wrong password gives 401 first. */
    @Test
    public void reInitialIsRefused() {
        // An existing admin account is required, because ReInitial checks the admin's email and
        // password before contacting the licence server.
        Account admin = seed.account(seed.company(), UserRole.ADMIN);
        // Sets a known password so the body can present it; the seeded account's own password is
        // not used.
        accountService.updatePassword(admin.getGuid(), "Abcd1234");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("email", admin.getEmail());
        body.put("adminPassword", "Abcd1234");
        body.put("licenseCode", "ABCDEFGHIJKLMNOP");
        // Only the licence registration is sent; unlike Initial, no subscription serial check
        // comes first.
        assertEquals(asList(LICENCE_REQUEST), postExpecting(405, "/system/ReInitial", body));
        // The same map is reused with only the password changed, so the 401 can only come from the
        // login check.
        body.put("adminPassword", "Wrong1234");
        assertEquals(emptyList(), postExpecting(401, "/system/ReInitial", body));
    }

    /** J3: with accounts but no licence the server needs re-initialising, is not active, and its subscription is locked. */
    @Test
    public void statusShowsNotRegistered() {
        // Creating an admin account is what turns the status into NEED_REINITIAL; without accounts
        // the server would simply be uninitialised.
        Account account = seed.account(seed.company(), UserRole.ADMIN);
        // Responses wrap their payload in a "data" field, which every check here reads.
        JsonNode licence = rest.getForObject("/system/GetLicense", JsonNode.class).get("data");
        assertEquals("NEED_REINITIAL", licence.get("serverRegisterStatus").asText());
        assertEquals("NONE", licence.get("licenseMode").asText());
        assertEquals("NEED_REINITIAL", rest.getForObject("/system/GetRegisterStatus", JsonNode.class).get("data").asText());
        // Not active and needing re-activation are both expected at once for an
        // initialised-but-unlicensed server.
        assertFalse(rest.getForObject("/system/IsServerActived", JsonNode.class).get("data").asBoolean());
        assertTrue(rest.getForObject("/system/IsServerNeedReActived", JsonNode.class).get("data").asBoolean());
        HttpHeaders headers = new HttpHeaders();
        // GetSubscriptionStatus is read with the seeded admin's bearer token, unlike the
        // unauthenticated GETs above.
        headers.set("Authorization", "Bearer " + seed.token(account));
        JsonNode status = rest.exchange("/system/GetSubscriptionStatus", HttpMethod.GET, new HttpEntity<>(headers), JsonNode.class).getBody();
        assertEquals("LOCK", status.get("data").asText());
    }
}
