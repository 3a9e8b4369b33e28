/*
 * Copies one Contactstatusforaccount row into a DTO of plain values. The contact and account
 * entities become their guids, while the deletion flag, update time, category data and CRM failure
 * reason are copied as they are. All fields are set in the constructor and only read afterwards.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import org.joda.time.DateTime;

/**
 * How one account holds a contact: deleted from its view or not, its categories and the last
 * CRM export failure.
 */
public class ContactStatusForAccountDto {

    private String contactGuid;
    private String accountGuid;
    private boolean deletedFromAccount;
    private DateTime statusUpdateTime;
    /**
     * Held as one string from the status row; this class never splits or parses it.
     */
    private String categoryGuids;
    private String categorySha1;
    /**
     * Same value that ContactSimpleInfoDto carries when it is built with a status.
     */
    private CrmExportFailedReason crmExportFailedReason;

    public ContactStatusForAccountDto(Contactstatusforaccount status) {
        // A missing contact or account link gives a null guid instead of an exception.
        this.contactGuid = status.getContact() == null ? null : status.getContact().getGuid();
        this.accountGuid = status.getAccount() == null ? null : status.getAccount().getGuid();
        this.deletedFromAccount = status.getIsdeletedfromaccount();
        this.statusUpdateTime = status.getStatusupdatetime();
        this.categoryGuids = status.getCategoryguids();
        this.categorySha1 = status.getCategorysha1();
        this.crmExportFailedReason = status.getCrmexportfailedreason();
    }

    public String getContactGuid() {
        return contactGuid;
    }

    public String getAccountGuid() {
        return accountGuid;
    }

    public boolean isDeletedFromAccount() {
        return deletedFromAccount;
    }

    public DateTime getStatusUpdateTime() {
        return statusUpdateTime;
    }

    public String getCategoryGuids() {
        return categoryGuids;
    }

    public String getCategorySha1() {
        return categorySha1;
    }

    public CrmExportFailedReason getCrmExportFailedReason() {
        return crmExportFailedReason;
    }
}
