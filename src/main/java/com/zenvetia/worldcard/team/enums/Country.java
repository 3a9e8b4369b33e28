/*
 * Countries known to the code; Taiwan is the only constant.
 */
package com.zenvetia.worldcard.team.enums;

public enum Country {
    Taiwan
}
