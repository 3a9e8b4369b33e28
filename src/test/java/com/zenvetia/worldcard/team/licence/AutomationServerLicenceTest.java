/*
 * Checks that, on an automation NAS, InitialbyAuto reaches the subscription server exactly once
 * before being refused, while rejected inputs and the wrong endpoint stop locally.
 */
package com.zenvetia.worldcard.team.licence;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.test.context.TestPropertySource;

/** J1 on an automation NAS (Servertype=ASUSTOR_NAS_AUTOMATION) against the refusing subscription stand-in. */
@TestPropertySource(properties = "Servertype=ASUSTOR_NAS_AUTOMATION")
public class AutomationServerLicenceTest extends LicenceStandInTestBase {

    /** InitialbyAuto asks for a service ID and ends in the refusal (405); a bad password (462) and Initial (403) ask no server. */
    @Test
    public void automationInitialIsRefused() {
        // The returned list holds, in order, the requests the in-process server received during
        // this POST, so equality also pins down that no licence registration followed.
        assertEquals(asList("POST /PRS/api/sub/service_id"), postExpecting(405, "/system/InitialbyAuto", initialBody("Abcd1234", true)));
        // "short" fails the password check, and the empty list shows that this check runs before
        // any outbound request.
        assertEquals(emptyList(), postExpecting(462, "/system/InitialbyAuto", initialBody("short", true)));
        assertEquals(emptyList(), postExpecting(403, "/system/Initial?languageCode=en", initialBody("Abcd1234", true)));
    }
}
