/*
 * Twelve messaging services in a fixed order; each constant's ordinal follows its position in that
 * order.
 */
package com.zenvetia.worldcard.team.enums;

/**
 * Type of an instant-messaging entry of a contact (Contactim.getImType(), ContactIMInfo.getType()).
 */
public enum ContactIMType {
    WHATS_APP,
    ZOOM,
    LINE,
    WECHAT,
    MSN,
    SKYPE,
    QQ,
    YAHOO,
    ICQ,
    GOOGLE_TALK,
    JABBER,
    AIM
}
