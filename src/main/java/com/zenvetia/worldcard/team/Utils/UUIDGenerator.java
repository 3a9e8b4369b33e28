/*
 * Static helper that returns random UUID strings; the private constructor blocks instances.
 */
package com.zenvetia.worldcard.team.Utils;

import java.util.UUID;

public class UUIDGenerator {

    private UUIDGenerator() {
    }

    /** A random (version 4) UUID in its 36-character text form. */
    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
