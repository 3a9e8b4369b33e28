/*
 * Immutable value with no getters, filled once by the constructor: the operator who made the
 * change and the new boss, each as a display name and a guid, reach clients only through the
 * notice's JSON.
 */
package com.zenvetia.worldcard.team.notice.content;

/**
 * Notice content: an operator set a new boss for the account.
 * Serialised to the notice's JSON content with Gson (field names are the JSON keys).
 */
public class AccountBossChangedContent {

    private final String operatorName;
    private final String operatorGuid;
    private final String bossName;
    private final String bossGuid;

    public AccountBossChangedContent(String operatorName, String operatorGuid, String bossName, String bossGuid) {
        this.operatorName = operatorName;
        this.operatorGuid = operatorGuid;
        this.bossName = bossName;
        this.bossGuid = bossGuid;
    }
}
