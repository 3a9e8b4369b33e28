/*
 * How a list is changed: add, remove, remove all, or overwrite.
 */
package com.zenvetia.worldcard.team.enums;

public enum ListSetBehavior {
    ADD,
    REMOVE,
    REMOVE_ALL,
    OVERWRITE
}
