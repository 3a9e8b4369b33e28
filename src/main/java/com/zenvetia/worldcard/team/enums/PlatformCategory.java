/*
 * Coarser platform groups: mobile phones, tablets and iPads, PC, web, scanner.
 */
package com.zenvetia.worldcard.team.enums;

public enum PlatformCategory {
    MOBILE_PHONES,
    TABLET_IPADS,
    PC,
    WEB,
    SCANNER
}
