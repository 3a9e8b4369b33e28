/*
 * Immutable value with the same four fields as the resigned notice content, the operator and the
 * affected account each as a name and a guid. The constructor stores whatever it is given, so
 * callers decide what the operator fields hold.
 */
package com.zenvetia.worldcard.team.notice.content;

/**
 * Notice content: an account's subscription template became invalid. The operator is empty when the system did it.
 * Serialised to the notice's JSON content with Gson (field names are the JSON keys).
 */
public class AccountSetToTemplateInvalidate {

    private final String operatorName;
    private final String operatorGuid;
    private final String accountName;
    private final String accountGuid;

    public AccountSetToTemplateInvalidate(String operatorName, String operatorGuid, String accountName, String accountGuid) {
        this.operatorName = operatorName;
        this.operatorGuid = operatorGuid;
        this.accountName = accountName;
        this.accountGuid = accountGuid;
    }
}
