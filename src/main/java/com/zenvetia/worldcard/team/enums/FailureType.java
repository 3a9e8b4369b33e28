/*
 * Failure kinds; LOGIN is the only constant this enum defines.
 */
package com.zenvetia.worldcard.team.enums;

public enum FailureType {
    LOGIN
}
