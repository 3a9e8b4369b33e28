/*
 * Kind of a contact date: CELEBRATION or OTHER, two constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum ContactDateType {
    CELEBRATION,
    OTHER
}
