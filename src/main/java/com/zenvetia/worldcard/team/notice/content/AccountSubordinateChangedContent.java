/*
 * Immutable value with no getters: the operator and the assigned subordinate, each as a display
 * name and a guid, set once by the constructor and read only by reflection when the notice is
 * written out as JSON.
 */
package com.zenvetia.worldcard.team.notice.content;

/**
 * Notice content: an operator assigned a subordinate to the account.
 * Serialised to the notice's JSON content with Gson (field names are the JSON keys).
 */
public class AccountSubordinateChangedContent {

    private final String operatorName;
    private final String operatorGuid;
    private final String subordinateName;
    private final String subordinateGuid;

    public AccountSubordinateChangedContent(String operatorName, String operatorGuid, String subordinateName, String subordinateGuid) {
        this.operatorName = operatorName;
        this.operatorGuid = operatorGuid;
        this.subordinateName = subordinateName;
        this.subordinateGuid = subordinateGuid;
    }
}
