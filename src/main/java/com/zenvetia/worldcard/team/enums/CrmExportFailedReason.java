/*
 * Why a CRM export failed: UNKNOWN_ACCOUNT, or OTHER for everything else.
 */
package com.zenvetia.worldcard.team.enums;

public enum CrmExportFailedReason {
    UNKNOWN_ACCOUNT,
    OTHER
}
