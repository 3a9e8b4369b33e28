/*
 * Maps one row of the crmexportinfo table. Each row records that an account exported a contact to
 * a CRM of a given type, with the record id it received there, the CRM account used and when. The
 * account and contact are held as plain guid strings, not mapped associations.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.CrmTargetType;
import org.joda.time.DateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One export of a contact by an account to a CRM: the CRM record id and CRM account it went to.
 */
@Entity
@Table(name = "crmexportinfo")
public class Crmexportinfo {

    @Id
    private String guid;

    /**
     * Plain strings, so JPA neither joins nor checks them. Removing an account or contact does not
     * reach these rows through this mapping.
     */
    private String accountguid;

    private String contactguid;

    /**
     * Stored by constant name, so CrmTargetType constants must keep their names for older rows to
     * load.
     */
    @Enumerated(EnumType.STRING)
    private CrmTargetType crmtype;

    private String crmrecordid;

    private String crmaccount;

    /**
     * Set by callers; nothing here stamps it.
     */
    private DateTime exporttime;

    public Crmexportinfo() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAccountGuid() {
        return accountguid;
    }

    public void setAccountGuid(String accountguid) {
        this.accountguid = accountguid;
    }

    public String getContactGuid() {
        return contactguid;
    }

    public void setContactGuid(String contactguid) {
        this.contactguid = contactguid;
    }

    public CrmTargetType getCrmType() {
        return crmtype;
    }

    public void setCrmType(CrmTargetType crmtype) {
        this.crmtype = crmtype;
    }

    public String getCrmRecordId() {
        return crmrecordid;
    }

    public void setCrmRecordId(String crmrecordid) {
        this.crmrecordid = crmrecordid;
    }

    public String getCrmAccount() {
        return crmaccount;
    }

    public void setCrmAccount(String crmaccount) {
        this.crmaccount = crmaccount;
    }

    public DateTime getExportTime() {
        return exporttime;
    }

    public void setExportTime(DateTime exporttime) {
        this.exporttime = exporttime;
    }
}
