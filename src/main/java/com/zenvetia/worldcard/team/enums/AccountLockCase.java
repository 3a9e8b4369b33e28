/*
 * Account lock cases: NO, or one of three expiry or subscription reasons.
 */
package com.zenvetia.worldcard.team.enums;

public enum AccountLockCase {
    NO,
    UNACTIVE_EXPIRED,
    SUBSCRIPTION_EXPIRED,
    SUBSCRIPTION_REDUCE
}
