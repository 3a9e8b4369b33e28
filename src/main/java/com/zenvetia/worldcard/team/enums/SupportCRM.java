/*
 * CRM systems supported: SALESFORCE and SUGAR_CRM, two constants only.
 */
package com.zenvetia.worldcard.team.enums;

public enum SupportCRM {
    SALESFORCE,
    SUGAR_CRM
}
