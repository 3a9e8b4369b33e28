/*
 * Checks on a Synology NAS that the application asks the subscription server whether subscribing
 * is offered, and treats the refusal as "not supported". A trial initialisation then falls back to
 * licence registration, which is refused too. Both tests compare the exact ordered list of
 * recorded requests.
 */
package com.zenvetia.worldcard.team.licence;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.springframework.test.context.TestPropertySource;

import com.fasterxml.jackson.databind.JsonNode;

/** J1 and J3 on a NAS that asks the subscription server whether subscription is offered (Servertype=SYNOLOGY_NAS). */
@TestPropertySource(properties = "Servertype=SYNOLOGY_NAS")
public class SynologyServerLicenceTest extends LicenceStandInTestBase {

    /** J3: the stand-in says subscription is not offered here. */
    @Test
    public void subscriptionIsNotSupported() {
        // Marks the log before a call made directly with rest instead of postExpecting, so only
        // this call's requests are compared.
        int before = receivedCount();
        // Posted with no body; the answer depends only on the Servertype and the reply to the
        // can_subscribe query.
        JsonNode answer = rest.postForObject("/system/IsSupportSubscription", null, JsonNode.class);
        assertFalse(answer.get("data").asBoolean());
        // Exactly one GET was made, so the answer was not cached from an earlier call in this
        // class.
        assertEquals(asList("GET /PRS/country/can_subscribe"), receivedSince(before));
    }

    /** J1: a trial where subscription is not offered falls back to registering with the licence server, which refuses (405). */
    @Test
    public void trialInitialFallsBackToLicenceAndIsRefused() {
        // The can_subscribe query comes first; only after its negative answer is the licence
        // registration sent, and the 405 comes from that registration.
        assertEquals(asList("GET /PRS/country/can_subscribe", LICENCE_REQUEST),
                postExpecting(405, "/system/Initial?languageCode=en", initialBody("Abcd1234", true)));
    }
}
