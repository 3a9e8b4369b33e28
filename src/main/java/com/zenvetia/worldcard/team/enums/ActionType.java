/*
 * Action kinds; AT_ADD is the only constant this enum defines.
 */
package com.zenvetia.worldcard.team.enums;

public enum ActionType {
    AT_ADD
}
