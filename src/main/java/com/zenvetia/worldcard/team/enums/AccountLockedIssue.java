/*
 * Locked-account issue values: NO_ISSUE or ACCOUNT_NOT_ACTIVE_EXPIRED, two constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum AccountLockedIssue {
    NO_ISSUE,
    ACCOUNT_NOT_ACTIVE_EXPIRED
}
