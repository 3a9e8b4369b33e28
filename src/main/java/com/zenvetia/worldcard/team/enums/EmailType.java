/*
 * Mail kinds; SYSTEI_INITIAL is the kind built by SystemInitialMailInfoBuilder.
 */
package com.zenvetia.worldcard.team.enums;

public enum EmailType {
    SYSTEI_INITIAL
}
