/*
 * Subscription states, including the two-week warnings before a trial or subscription ends.
 */
package com.zenvetia.worldcard.team.enums;

public enum SubscriptionStatus {
    NONE,
    LOCK,
    BUYOUT,
    TRIAL,
    SUBSCRIPTION,
    TRIAL_LEFT_2_WEEK,
    SUBSCRIPTION_LEFT_2_WEEK,
    OUT_OF_TRIAL,
    OUT_OF_SUBSCRIPTION
}
