package com.zenvetia.worldcard.team.service;

import org.joda.time.DateTime;

/** One bean per CRM target, looked up by name in GlobalUtils.getCrmOperationService. */
public interface CRMOperationService {

    /** Records that the account exported the contact to this CRM; a null exportTime means now. */
    void setExportCrmInfo(String accountGuid, String contactGuid, String crmRecordId, String crmAccount, DateTime exportTime);
}
