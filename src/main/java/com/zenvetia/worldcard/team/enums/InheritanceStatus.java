/*
 * Inheritance progress: INHERITING while under way, then INHERITED.
 */
package com.zenvetia.worldcard.team.enums;

public enum InheritanceStatus {
    INHERITING,
    INHERITED
}
