package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.enums.CrmTargetType;
import org.springframework.stereotype.Service;

/** CRM bean for exports to Salesforce contacts (looked up by name in GlobalUtils.getCrmOperationService). */
@Service("SalesforceContactOperation")
public class SalesforceContactOperation extends AbstractCRMOperationService {

    @Override
    protected CrmTargetType getCrmTargetType() {
        return CrmTargetType.SALESFORCE_CONTACT;
    }
}
