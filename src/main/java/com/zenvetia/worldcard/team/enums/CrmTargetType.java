/*
 * CRM export targets: SALESFORCE_LEAD, SALESFORCE_CONTACT and SUGAR_CRM, three constants.
 */
package com.zenvetia.worldcard.team.enums;

public enum CrmTargetType {
    SALESFORCE_LEAD,
    SALESFORCE_CONTACT,
    SUGAR_CRM
}
