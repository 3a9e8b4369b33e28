/*
 * Declares company-level settings reads: the licence count and the configured CRM, the latter
 * throwing ItemNotFoundException instead of returning null.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.enums.SupportCRM;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;

public interface SystemSettingService {

    /** Number of accounts the company's licence allows. */
    int getLicenseCount(String companyGuid, boolean isNeedToCheckAdmin);

    /** The CRM set up for the account's company; ItemNotFoundException when none is. */
    SupportCRM getSystemCRM(AccountInfo account) throws ItemNotFoundException;
}
