/*
 * Carries one parsed Salesforce error entry. Only the code is exposed, so callers branch on
 * SalesforceErrorCode.
 */
package com.zenvetia.worldcard.team.crm.salesforce;

import com.zenvetia.worldcard.team.enums.SalesforceErrorCode;

/**
 * One entry of the error list in a Salesforce REST error body, read with Gson:
 * {@code [{"message": "...", "errorCode": "UNKNOWN_ACCOUNT"}]}. An error code this enum does not
 * know is read as null.
 */
public class SalesforceErrorResponse {

    private String message;
    private SalesforceErrorCode errorCode;

    /**
     * Can return null for an unrecognised code, and a switch on a null enum throws
     * NullPointerException.
     */
    public SalesforceErrorCode getErrorCode() {
        return errorCode;
    }
}
