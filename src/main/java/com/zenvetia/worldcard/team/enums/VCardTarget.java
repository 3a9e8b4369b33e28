/*
 * vCard export targets: GOOGLE_CONTACT and APPLE_ADDRESS_BOOK, two constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum VCardTarget {
    GOOGLE_CONTACT,
    APPLE_ADDRESS_BOOK
}
