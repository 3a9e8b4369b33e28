/*
 * Seven event kinds: five about one account and two about a user's role or abilities. The
 * constants carry no data.
 */
package com.zenvetia.worldcard.team.websokcet;

/**
 * Events pushed to the web-socket sessions of accounts, telling the clients to refresh or log out.
 */
public enum WebSocketNotifyEvent {
    ACCOUNT_PASSWORD_CHANGED,
    ACCOUNT_PASSWORD_RESETED,
    ACCOUNT_SECURITY_SETTING_CHANGED,
    ACCOUNT_SET_TO_RESIGNED,
    ACCOUNT_TEMPLATE_INVALIDATE,
    USER_ROLE_CHANGED,
    USER_ABILITIES_CHANGED
}
