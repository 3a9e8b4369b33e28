package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.enums.CrmTargetType;
import org.springframework.stereotype.Service;

/** CRM bean for exports to SugarCRM (looked up by name in GlobalUtils.getCrmOperationService). */
@Service("SugarCRMOperation")
public class SugarCRMOperation extends AbstractCRMOperationService {

    @Override
    protected CrmTargetType getCrmTargetType() {
        return CrmTargetType.SUGAR_CRM;
    }
}
