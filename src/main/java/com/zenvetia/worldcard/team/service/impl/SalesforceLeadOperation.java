package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.enums.CrmTargetType;
import org.springframework.stereotype.Service;

/** CRM bean for exports to Salesforce leads (looked up by name in GlobalUtils.getCrmOperationService). */
@Service("SalesforceLeadOperation")
public class SalesforceLeadOperation extends AbstractCRMOperationService {

    @Override
    protected CrmTargetType getCrmTargetType() {
        return CrmTargetType.SALESFORCE_LEAD;
    }
}
