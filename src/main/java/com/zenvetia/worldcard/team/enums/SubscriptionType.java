/*
 * Kinds of subscription: BUYOUT, TRIAL or SUBSCRIPTION, three constants.
 */
package com.zenvetia.worldcard.team.enums;

public enum SubscriptionType {
    BUYOUT,
    TRIAL,
    SUBSCRIPTION
}
