/*
 * Business, home or other label for a contact field entry.
 */
package com.zenvetia.worldcard.team.enums;

public enum ContactFieldType {
    BUSINESS,
    HOME,
    OTHER
}
