/*
 * Four social-network kinds; OTHER covers any network not named here.
 */
package com.zenvetia.worldcard.team.enums;

/**
 * Type of a social-network entry of a contact (Contactsocial.getSocialType()).
 */
public enum ContactSocialType {
    FACEBOOK,
    TWITTER,
    LINKEDIN,
    OTHER
}
