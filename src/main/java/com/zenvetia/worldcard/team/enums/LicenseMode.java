/*
 * Licence modes: NONE, SUBSCRIPTION or BUYOUT, three constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum LicenseMode {
    NONE,
    SUBSCRIPTION,
    BUYOUT
}
