/*
 * Immutable value with no getters; inactiveDays is a primitive long, so it is always written as a
 * number and is 0, not absent, when the caller passes zero.
 */
package com.zenvetia.worldcard.team.notice.content;

/**
 * Notice content: an account was locked because it stayed inactive too long.
 * Serialised to the notice's JSON content with Gson (field names are the JSON keys).
 */
public class AccountLockCasebyUnactive {

    private final String accountGuid;
    private final String displayName;
    private final long inactiveDays;

    public AccountLockCasebyUnactive(String accountGuid, String displayName, long inactiveDays) {
        this.accountGuid = accountGuid;
        this.displayName = displayName;
        this.inactiveDays = inactiveDays;
    }
}
