/*
 * Account existence check result: EXIST, NOTEXIST or UNKNOW.
 */
package com.zenvetia.worldcard.team.enums;

public enum TSMCAccountStatus {
    EXIST,
    NOTEXIST,
    UNKNOW
}
