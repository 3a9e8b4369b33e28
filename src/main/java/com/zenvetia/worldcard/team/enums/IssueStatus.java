/*
 * Issue status levels: OK, WARNING and LOCKED, listed in that order.
 */
package com.zenvetia.worldcard.team.enums;

public enum IssueStatus {
    OK,
    WARNING,
    LOCKED
}
