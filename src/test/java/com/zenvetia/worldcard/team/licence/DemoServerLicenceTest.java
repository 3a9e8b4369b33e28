/*
 * Checks that on a demo cloud NAS InitialbyDemo asks for a service ID once and is refused. A bad
 * password and the private-server endpoint never leave the application. Demo bodies are the common
 * initial body plus an account count and a validity date.
 */
package com.zenvetia.worldcard.team.licence;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.springframework.test.context.TestPropertySource;

/** J1 on a demo cloud NAS (Servertype=ASUSTOR_NAS_Cloud) against the refusing stand-in. */
@TestPropertySource(properties = "Servertype=ASUSTOR_NAS_Cloud")
public class DemoServerLicenceTest extends LicenceStandInTestBase {

    /** InitialbyDemo asks for a service ID and ends in the refusal (405); a bad password (462) and Initial (403) ask no server. */
    @Test
    public void demoInitialIsRefused() {
        assertEquals(asList("POST /PRS/api/sub/service_id"), postExpecting(405, "/system/InitialbyDemo", demoBody("Abcd1234")));
        // Same demo body with only the password changed, so the 462 and the empty list isolate
        // password validation as happening before any subscription call.
        assertEquals(emptyList(), postExpecting(462, "/system/InitialbyDemo", demoBody("short")));
        assertEquals(emptyList(), postExpecting(403, "/system/Initial?languageCode=en", initialBody("Abcd1234", true)));
    }

    /**
     * isTrial is false here; the demo endpoint gets its extra fields from accountNum and
     * validateDate instead.
     */
    private static Map<String, Object> demoBody(String password) {
        Map<String, Object> body = initialBody(password, false);
        body.put("accountNum", 5);
        body.put("validateDate", "2030-01-01T00:00:00.000Z");
        return body;
    }
}
