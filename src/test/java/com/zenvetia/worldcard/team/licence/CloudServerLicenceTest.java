/*
 * Checks that on a cloud server each cloud initialisation endpoint makes one service-ID request
 * and is refused. The private-server endpoint and a bad second-account password are turned away
 * before any outbound call. Bodies come from the base class's initialBody with isTrial false; the
 * two-person variant adds a second account.
 */
package com.zenvetia.worldcard.team.licence;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.springframework.test.context.TestPropertySource;

/** J1 on a cloud server (Servertype=Linux_Server_Cloud) against the refusing subscription stand-in. */
@TestPropertySource(properties = "Servertype=Linux_Server_Cloud")
public class CloudServerLicenceTest extends LicenceStandInTestBase {

    /** Each cloud initialisation asks the subscription server for a service ID and ends in its refusal (405). */
    @Test
    public void cloudInitialsAreRefused() {
        // Built once and posted to InitialbyCloud only, since the other two cloud endpoints take
        // the single-account body.
        Map<String, Object> twoPersons = twoPersonBody("Efgh5678");
        assertEquals(asList("POST /PRS/api/sub/service_id"), postExpecting(405, "/system/InitialCloudbyWeb", initialBody("Abcd1234", false)));
        assertEquals(asList("POST /PRS/api/sub/service_id"), postExpecting(405, "/system/InitialbyCloudSingleAccount", initialBody("Abcd1234", false)));
        // The second password here is valid, so the 405 comes from the subscription refusal and
        // not from the second-account checks.
        assertEquals(asList("POST /PRS/api/sub/service_id"), postExpecting(405, "/system/InitialbyCloud", twoPersons));
    }

    /** The private-server Initial refuses this Servertype (403); a bad second password gives 462; neither asks a server. */
    @Test
    public void wrongServerTypeAndBadPasswordAskNoServer() {
        assertEquals(emptyList(), postExpecting(403, "/system/Initial?languageCode=en", initialBody("Abcd1234", true)));
        // Only the second password is bad; the first stays "Abcd1234", so the 462 can only come
        // from validating the second account.
        assertEquals(emptyList(), postExpecting(462, "/system/InitialbyCloud", twoPersonBody("short")));
    }

    /**
     * Adds the BOSS second account to an otherwise ordinary non-trial body; the map is mutable, so
     * these puts extend the one initialBody returned.
     */
    private static Map<String, Object> twoPersonBody(String secondPassword) {
        Map<String, Object> body = initialBody("Abcd1234", false);
        body.put("secondCreateAccountRole", "BOSS");
        body.put("secondAccountEmail", "boss@example.test");
        body.put("secondAccountName", "Boss");
        body.put("secondAccountPassword", secondPassword);
        return body;
    }
}
