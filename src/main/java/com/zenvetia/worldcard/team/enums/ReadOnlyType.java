/*
 * Read-only reasons: NONE or BACKUP, two constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum ReadOnlyType {
    NONE,
    BACKUP
}
