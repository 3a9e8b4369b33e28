/*
 * Registration states of the server, from NONE through activation to trial expiry.
 */
package com.zenvetia.worldcard.team.enums;

public enum ServerRegisterStatus {
    NONE,
    NOT_ACTIVED,
    NEED_REINITIAL,
    ACTIVED,
    TRIAL_USE,
    TRIAL_EXPIRED
}
