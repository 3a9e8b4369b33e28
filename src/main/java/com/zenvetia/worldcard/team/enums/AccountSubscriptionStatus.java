/*
 * Account subscription state: IN_SUBSCRIPTION or TEMPLATE_INVALIDATE, two constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum AccountSubscriptionStatus {
    IN_SUBSCRIPTION,
    TEMPLATE_INVALIDATE
}
