/*
 * Maps one contact's state as seen by one account, linking a Contact and an Account lazily. It
 * holds a deleted-from-account flag, the category list with its sha1, a CRM export failure reason,
 * and separate modify times for CRM sync and contact-server sync. Nothing here relates these
 * fields to each other; callers set each one, including the timestamps.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import javax.persistence.*;
import org.joda.time.DateTime;

/**
 * State of one contact in one account's private area (its categories there, deletion, sync times).
 */
@Entity
@Table(name = "contactstatusforaccount")
public class Contactstatusforaccount {

    @Id
    private String guid;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "contactguid")
    private Contact contact;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "accountguid")
    private Account account;

    /**
     * Primitive, so a new row starts as not deleted.
     */
    private boolean isdeletedfromaccount;

    private DateTime statusupdatetime;

    /**
     * The two sync times are independent, so a change can be marked for CRM sync without moving
     * the contact-server time, and vice versa.
     */
    private DateTime modifytimeforcrmsync;

    private DateTime modifytimeforcontactserversync;

    /**
     * The category guids are kept as one string rather than an association, so JPA does not check
     * them against any category table.
     */
    private String categoryguids;

    /**
     * Not recomputed here when categoryguids changes. A caller that edits one must set the other
     * itself to keep them matching.
     */
    private String categorysha1;

    /**
     * Null while no failure reason is set. Stored by constant name, so CrmExportFailedReason
     * constants must keep their names.
     */
    @Enumerated(EnumType.STRING)
    private CrmExportFailedReason crmexportfailedreason;

    public Contactstatusforaccount() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean getIsdeletedfromaccount() {
        return isdeletedfromaccount;
    }

    public void setIsdeletedfromaccount(boolean isdeletedfromaccount) {
        this.isdeletedfromaccount = isdeletedfromaccount;
    }

    public DateTime getStatusupdatetime() {
        return statusupdatetime;
    }

    public void setStatusupdatetime(DateTime statusupdatetime) {
        this.statusupdatetime = statusupdatetime;
    }

    public DateTime getModifyTimeForCrmSync() {
        return modifytimeforcrmsync;
    }

    public void setModifyTimeForCrmSync(DateTime modifytimeforcrmsync) {
        this.modifytimeforcrmsync = modifytimeforcrmsync;
    }

    public DateTime getModifyTimeForContactServerSync() {
        return modifytimeforcontactserversync;
    }

    public void setModifyTimeForContactServerSync(DateTime modifytimeforcontactserversync) {
        this.modifytimeforcontactserversync = modifytimeforcontactserversync;
    }

    public String getCategoryguids() {
        return categoryguids;
    }

    public void setCategoryguids(String categoryguids) {
        this.categoryguids = categoryguids;
    }

    public String getCategorysha1() {
        return categorysha1;
    }

    public void setCategorysha1(String categorysha1) {
        this.categorysha1 = categorysha1;
    }

    public CrmExportFailedReason getCrmexportfailedreason() {
        return crmexportfailedreason;
    }

    public void setCrmexportfailedreason(CrmExportFailedReason crmexportfailedreason) {
        this.crmexportfailedreason = crmexportfailedreason;
    }
}
