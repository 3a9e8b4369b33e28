/*
 * Salesforce error codes told apart: UNKNOWN_ACCOUNT and CANNOT_EXECUTE_FLOW_TRIGGER.
 */
package com.zenvetia.worldcard.team.enums;

public enum SalesforceErrorCode {
    UNKNOWN_ACCOUNT,
    CANNOT_EXECUTE_FLOW_TRIGGER
}
