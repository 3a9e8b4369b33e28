/*
 * Six platforms; PlatformForDevice must hold each of these names except WEB.
 */
package com.zenvetia.worldcard.team.enums;

public enum PlatformForSecurity {
    IOS,
    ANDROID,
    WINDOWS,
    MAC,
    WEB,
    SCANNER
}
