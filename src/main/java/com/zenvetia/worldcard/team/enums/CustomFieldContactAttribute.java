/*
 * Value kinds of a contact custom field: text, email, URL or picklist.
 */
package com.zenvetia.worldcard.team.enums;

public enum CustomFieldContactAttribute {
    TEXT,
    EMAIL,
    URL,
    PICKLIST
}
