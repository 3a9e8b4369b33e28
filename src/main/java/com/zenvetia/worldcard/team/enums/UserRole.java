/*
 * User roles: ADMIN or NORMAL_USER, two constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum UserRole {
    ADMIN,
    NORMAL_USER
}
