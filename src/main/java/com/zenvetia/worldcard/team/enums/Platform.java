/*
 * Client platforms: phones, tablets, PC, Mac, web and scanner.
 */
package com.zenvetia.worldcard.team.enums;

public enum Platform {
    ANDROID,
    IOS,
    ANDROID_TABLET,
    IPAD,
    PC,
    MAC,
    WEB,
    SCANNER
}
