/*
 * Four name-order settings, each pairing an EAST order with a WEST order.
 */
package com.zenvetia.worldcard.team.enums;

public enum NameDisplayOrderSettingType {
    EAST_FL_WEST_FL,
    EAST_FL_WEST_LF,
    EAST_LF_WEST_FL,
    EAST_LF_WEST_LF
}
