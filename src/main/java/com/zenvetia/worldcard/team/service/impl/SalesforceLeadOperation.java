/*
 * Supplies the Salesforce lead hooks that AbstractCRMOperationService calls: the target type, the
 * record path and the record body. The body is the same as SalesforceContactOperation's, with one
 * extra Company field.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.dto.ContactemailInfo;
import com.zenvetia.worldcard.team.dto.ContactjobinfoInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.ContactphoneInfo;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

/** CRM bean for exports to Salesforce leads (looked up by name in GlobalUtils.getCrmOperationService). */
@Service("SalesforceLeadOperation")
public class SalesforceLeadOperation extends AbstractCRMOperationService {

    @Override
    protected CrmTargetType getCrmTargetType() {
        return CrmTargetType.SALESFORCE_LEAD;
    }

    @Override
    protected String getRecordPath(String crmRecordId) {
        // The record id is appended to the Lead sObject path. For example, id R1 gives
        // /services/data/v45.0/sobjects/Lead/R1.
        return "/services/data/v45.0/sobjects/Lead/" + crmRecordId;
    }

    @Override
    protected JSONObject toCrmRecord(ContactInfoForResponse contactInfo, String crmAccount) {
        // The same fields as the contact export, each taken through first. A null result drops
        // that key, because org.json's put removes a key when its value is null.
        JSONObject record = new JSONObject()
                .put("FirstName", first(contactInfo.getNames(), ContactnameInfo::getFirstName))
                .put("LastName", first(contactInfo.getNames(), ContactnameInfo::getLastName))
                .put("Title", first(contactInfo.getJobinfos(), ContactjobinfoInfo::getJobTitle))
                .put("Email", first(contactInfo.getEmails(), ContactemailInfo::getValue))
                .put("Phone", first(contactInfo.getPhones(), ContactphoneInfo::getValue))
                .put("OwnerId", crmAccount);
        // Company comes from the company name that first picks out of the job infos. It follows
        // the same null rule, so with no company name the key is simply absent.
        record.put("Company", first(contactInfo.getJobinfos(), ContactjobinfoInfo::getCompanyName));
        return record;
    }
}
