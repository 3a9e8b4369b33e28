/*
 * Turns text into unpadded, URL-safe Base64 for the subscription server through one static method;
 * it keeps no state and cannot be instantiated.
 */
package com.zenvetia.worldcard.team.Utils;

import com.zenvetia.worldcard.team.enums.ServerType;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes values sent to the subscription server (the PRS-WCT-AUTH header token, the serial in
 * /api/sub/checkXD). A plain, reversible encoding: URL-safe Base64 of the UTF-8 text without
 * padding, so the result can go into a query string as it is. It is the same for every server
 * type; it hides nothing and carries no key.
 */
public class SubscribCode {

    private SubscribCode() {
    }

    public static String Encode(String plainText, ServerType serverType) {
        // Null gives an empty string instead of an exception.
        if (plainText == null) {
            return "";
        }
        // Example: "ab" is the bytes 0x61 0x62, padded Base64 "YWI=", returned here as "YWI".
        return Base64.getUrlEncoder().withoutPadding().encodeToString(plainText.getBytes(StandardCharsets.UTF_8));
    }
}
