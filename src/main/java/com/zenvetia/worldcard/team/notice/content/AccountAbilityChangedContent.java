/*
 * Immutable value whose five fields are set once by the constructor and have no getters, so they
 * are read only by reflection when the notice is turned into JSON. The three new values are
 * strings rather than booleans so that null can mark one left unchanged.
 */
package com.zenvetia.worldcard.team.notice.content;

/**
 * Notice content: an operator changed the export/print/secretary abilities of an account. Each value is "true"/"false", or null when unchanged.
 * Serialised to the notice's JSON content with Gson (field names are the JSON keys).
 */
public class AccountAbilityChangedContent {

    private final String operatorName;
    private final String operatorGuid;
    private final String newExportAbility;
    private final String newPrintAbility;
    private final String newSecretary;

    public AccountAbilityChangedContent(String operatorName, String operatorGuid, String newExportAbility, String newPrintAbility, String newSecretary) {
        this.operatorName = operatorName;
        this.operatorGuid = operatorGuid;
        this.newExportAbility = newExportAbility;
        this.newPrintAbility = newPrintAbility;
        this.newSecretary = newSecretary;
    }
}
