/*
 * Notification categories; SYSTEM is the only constant this enum defines.
 */
package com.zenvetia.worldcard.team.enums;

public enum NotifyCategory {
    SYSTEM
}
