/*
 * Supplies the SugarCRM hooks used by AbstractCRMOperationService: the target type, a record path
 * under /rest/v10/Contacts, the HTTP method for updates, and the JSON body of a contact. Field
 * names follow SugarCRM's snake_case names, and the company goes into account_name.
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

/** CRM bean for exports to SugarCRM (looked up by name in GlobalUtils.getCrmOperationService). */
@Service("SugarCRMOperation")
public class SugarCRMOperation extends AbstractCRMOperationService {

    @Override
    protected CrmTargetType getCrmTargetType() {
        return CrmTargetType.SUGAR_CRM;
    }

    @Override
    protected String getRecordPath(String crmRecordId) {
        // For example, id R1 gives /rest/v10/Contacts/R1.
        return "/rest/v10/Contacts/" + crmRecordId;
    }

    @Override
    protected String getUpdateMethod() {
        // Overrides the base class's choice of update method, so updates to SugarCRM records are
        // sent as PUT.
        return "PUT";
    }

    @Override
    protected JSONObject toCrmRecord(ContactInfoForResponse contactInfo, String crmAccount) {
        // Unlike the Salesforce beans, the company name is always included here, as account_name,
        // and the record is assigned through assigned_user_id. Any value that first yields as null
        // is left out, because org.json's put removes the key.
        return new JSONObject()
                .put("first_name", first(contactInfo.getNames(), ContactnameInfo::getFirstName))
                .put("last_name", first(contactInfo.getNames(), ContactnameInfo::getLastName))
                .put("title", first(contactInfo.getJobinfos(), ContactjobinfoInfo::getJobTitle))
                .put("account_name", first(contactInfo.getJobinfos(), ContactjobinfoInfo::getCompanyName))
                .put("email1", first(contactInfo.getEmails(), ContactemailInfo::getValue))
                .put("phone_work", first(contactInfo.getPhones(), ContactphoneInfo::getValue))
                .put("assigned_user_id", crmAccount);
    }
}
