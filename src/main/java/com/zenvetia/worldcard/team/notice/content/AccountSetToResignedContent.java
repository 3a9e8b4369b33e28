/*
 * Immutable value with no getters, filled once by the constructor: who set the account to resigned
 * and which account it was, each as a display name plus a guid, read only when the notice becomes
 * JSON.
 */
package com.zenvetia.worldcard.team.notice.content;

/**
 * Notice content: an operator set an account to resigned.
 * Serialised to the notice's JSON content with Gson (field names are the JSON keys).
 */
public class AccountSetToResignedContent {

    private final String operatorName;
    private final String operatorGuid;
    private final String accountName;
    private final String accountGuid;

    public AccountSetToResignedContent(String operatorName, String operatorGuid, String accountName, String accountGuid) {
        this.operatorName = operatorName;
        this.operatorGuid = operatorGuid;
        this.accountName = accountName;
        this.accountGuid = accountGuid;
    }
}
