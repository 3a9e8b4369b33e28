/*
 * Category kinds: ALL, FAVORITE, OTHER and NORMAL, four constants in all.
 */
package com.zenvetia.worldcard.team.enums;

public enum CategoryType {
    ALL,
    FAVORITE,
    OTHER,
    NORMAL
}
