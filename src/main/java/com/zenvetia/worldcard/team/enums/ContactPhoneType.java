/*
 * Eleven phone number kinds for a contact, from BBCALL to OTHER_TEL.
 */
package com.zenvetia.worldcard.team.enums;

public enum ContactPhoneType {
    BBCALL,
    BUSINESS_FAX,
    BUSINESS_TEL,
    CELL,
    GOOGLE_VOICE,
    HOME_FAX,
    HOME_TEL,
    IPHONE,
    MAIN,
    OTHER_FAX,
    OTHER_TEL
}
