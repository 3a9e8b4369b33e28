/*
 * Account lifecycle states, from ACTIVE and INACTIVE to RESIGNED and DELETED.
 */
package com.zenvetia.worldcard.team.enums;

public enum UserStatus {
    ACTIVE,
    INACTIVE,
    UNVERTIFY,
    RESIGNED,
    DELETED
}
