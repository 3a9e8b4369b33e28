package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import org.joda.time.DateTime;

/** One bean per CRM target, looked up by name in GlobalUtils.getCrmOperationService. */
public interface CRMOperationService {

    /** Records that the account exported the contact to this CRM; a null exportTime means now. */
    void setExportCrmInfo(String accountGuid, String contactGuid, String crmRecordId, String crmAccount, DateTime exportTime);

    /**
     * Writes the contact over its record in this CRM, on behalf of the user's CRM account. A refusal
     * throws HttpConnectionException carrying the CRM's error body (read by
     * GlobalUtils.getCRMExportFailedReason).
     */
    void updateCrmRecord(String crmRecordId, ContactInfoForResponse contactInfo, String crmAccount);
}
