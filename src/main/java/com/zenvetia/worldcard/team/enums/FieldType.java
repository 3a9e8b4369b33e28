/*
 * Value type of a field: STRING or DATE, two constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum FieldType {
    STRING,
    DATE
}
