/*
 * Five device platforms; PlatformForSecurity has the same names and adds WEB.
 */
package com.zenvetia.worldcard.team.enums;

/**
 * Device platforms. Every PlatformForSecurity name except WEB must exist here (GlobalUtils.getPlatformForDevice uses valueOf on it).
 */
public enum PlatformForDevice {
    IOS,
    ANDROID,
    WINDOWS,
    MAC,
    SCANNER
}
