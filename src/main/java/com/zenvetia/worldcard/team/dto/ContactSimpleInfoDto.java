/*
 * Builds a flat list row from a Contactsimpleinfo. It picks one of four precomputed full-name
 * columns by the viewer's name display order, and it can overlay the guid, modify time and owner
 * from a Contact. The 6-argument constructor first runs the 3-argument one, then adds the CRM
 * kind, the CRM account and the failure reason from the per-account status. Fields are set only in
 * the constructors and there are no setters.
 */
package com.zenvetia.worldcard.team.dto;

import com.zenvetia.worldcard.team.entity.Contact;
import com.zenvetia.worldcard.team.entity.Contactsimpleinfo;
import com.zenvetia.worldcard.team.entity.Contactstatusforaccount;
import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.enums.SupportCRM;
import org.joda.time.DateTime;

/**
 * One row of a contact list: the name in the viewer's display order, company, department, job
 * title and times. The 6-argument form adds the viewer's CRM export state.
 */
public class ContactSimpleInfoDto {

    private String contactGuid;
    private String name;
    private String company;
    private String department;
    private String jobTitle;
    private DateTime createTime;
    private DateTime modifyTime;
    /**
     * Null when no contact is given or when the contact has no owner account.
     */
    private String ownerAccountGuid;
    private SupportCRM supportCRM;
    private String crmAccount;
    /**
     * Null when no status is passed; the 3-argument constructor never sets it.
     */
    private CrmExportFailedReason crmExportFailedReason;

    public ContactSimpleInfoDto() {
    }

    /**
     * @param contact the row's contact, or null to build the DTO from the simple-info row alone
     */
    public ContactSimpleInfoDto(Contactsimpleinfo simpleInfo, NameDisplayOrderSettingType nameDisplayOrderSettingType,
                                Contact contact) {
        // Starts from the simple-info row's own contact link, so a row without a Contact argument
        // still has a guid; a non-null contact argument overwrites it just below.
        this.contactGuid = simpleInfo.getContact() == null ? null : simpleInfo.getContact().getGuid();
        this.name = getName(simpleInfo, nameDisplayOrderSettingType);
        this.company = simpleInfo.getCompany();
        this.department = simpleInfo.getDepartment();
        this.jobTitle = simpleInfo.getJobTitle();
        this.createTime = simpleInfo.getCreateTime();
        // modifyTime and ownerAccountGuid come only from the contact, so without one they stay
        // null even when simpleInfo is complete.
        if (contact != null) {
            this.contactGuid = contact.getGuid();
            this.modifyTime = contact.getModifyTime();
            this.ownerAccountGuid = contact.getOwnerAccount() == null ? null : contact.getOwnerAccount().getGuid();
        }
    }

    public ContactSimpleInfoDto(Contactsimpleinfo simpleInfo, NameDisplayOrderSettingType nameDisplayOrderSettingType,
                                Contact contact, Contactstatusforaccount status, SupportCRM supportCRM,
                                String crmAccount) {
        // Delegating first keeps the name and guid rules in one place; the CRM fields are then
        // added on top.
        this(simpleInfo, nameDisplayOrderSettingType, contact);
        this.supportCRM = supportCRM;
        this.crmAccount = crmAccount;
        this.crmExportFailedReason = status == null ? null : status.getCrmexportfailedreason();
    }

    /**
     * Maps each setting to its column, so EAST_FL_WEST_FL picks the east-first, west-first column.
     * Any other value, including EAST_LF_WEST_LF and null, falls through to the east-last,
     * west-last column. equals is called on the constant, so a null type does not throw.
     */
    private static String getName(Contactsimpleinfo simpleInfo, NameDisplayOrderSettingType type) {
        if (NameDisplayOrderSettingType.EAST_FL_WEST_FL.equals(type)) {
            return simpleInfo.getFullnameeastfirstwestfirst();
        } else if (NameDisplayOrderSettingType.EAST_FL_WEST_LF.equals(type)) {
            return simpleInfo.getFullnameeastfirstwestlast();
        } else if (NameDisplayOrderSettingType.EAST_LF_WEST_FL.equals(type)) {
            return simpleInfo.getFullnameeastlastwestfirst();
        } else {
            return simpleInfo.getFullnameeastlastwestlast();
        }
    }

    public String getContactGuid() {
        return contactGuid;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public DateTime getCreateTime() {
        return createTime;
    }

    public DateTime getModifyTime() {
        return modifyTime;
    }

    public String getOwnerAccountGuid() {
        return ownerAccountGuid;
    }

    public SupportCRM getSupportCRM() {
        return supportCRM;
    }

    public String getCrmAccount() {
        return crmAccount;
    }

    public CrmExportFailedReason getCrmExportFailedReason() {
        return crmExportFailedReason;
    }
}
