/*
 * Immutable holder of one CRM account value, set at construction and read through its getter.
 */
package com.zenvetia.worldcard.team.dto;

/**
 * A user's CRM settings; userCRMAccount is the CRM account the user exports to.
 */
public class CRMSettingsDto {

    private String userCRMAccount;

    public CRMSettingsDto(String userCRMAccount) {
        this.userCRMAccount = userCRMAccount;
    }

    public String getUserCRMAccount() {
        return userCRMAccount;
    }
}
