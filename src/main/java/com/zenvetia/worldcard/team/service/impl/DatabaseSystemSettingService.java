/*
 * Answers licence and CRM questions for a company by combining the subscription, registry and
 * company-settings services. The licence count depends on the company's licence mode: a buyout
 * asks the registry, and a subscription asks for the account limit. The CRM comes from a company
 * setting that must name a SupportCRM constant. GetLicense bundles the registration status,
 * subscription status and licence mode into one LicenseVo.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.entity.Globalinfocompany;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.enums.SupportCRM;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.service.SubscriptionService;
import com.zenvetia.worldcard.team.service.SystemSettingService;
import com.zenvetia.worldcard.team.web.api.vo.LicenseVo;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * System settings kept in the database. SystemController and SubscriptionServiceImpl inject this
 * class by its concrete type, so it carries no @Transactional: a transaction proxy (a JDK proxy
 * by default in Boot 1.5) would not be assignable to the class. It only reads through services
 * that are transactional themselves. RegistryService and SubscriptionService depend on it in
 * turn, hence field injection.
 */
@Service
public class DatabaseSystemSettingService implements SystemSettingService {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseSystemSettingService.class);

    /** Company setting naming the CRM (a SupportCRM name) the company's users export to. */
    static final String SYSTEM_CRM_KEY = "SYSTEM_CRM";

    @Autowired
    private SubscriptionService subscriptionService;

    @Autowired
    private RegistryService registryService;

    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;

    /** BUYOUT: the registered licences; SUBSCRIPTION: the subscription's account limit; else 0. */
    @Override
    public int getLicenseCount(String companyGuid, boolean isNeedToCheckAdmin) {
        // The mode decides the source: for example, SUBSCRIPTION with an account limit of 50
        // returns 50 and never asks the registry.
        LicenseMode licenseMode = subscriptionService.getLicenseMode(companyGuid);
        LOG.debug("getLicenseCount company={} mode={}", companyGuid, licenseMode);
        switch (licenseMode) {
            case BUYOUT:
                return registryService.getLicenseCount(isNeedToCheckAdmin);
            case SUBSCRIPTION:
                return subscriptionService.getAccountLimit(companyGuid);
            // Any other mode yields 0 licences.
            default:
                return 0;
        }
    }

    @Override
    public SupportCRM getSystemCRM(AccountInfo account) throws ItemNotFoundException {
        // A blank company guid here reads whichever row of the key comes first, the same
        // server-level lookup that CompanyGlobalInfoService applies.
        Globalinfocompany info = companyGlobalInfoService.getPropertiesByKey(SYSTEM_CRM_KEY, account.getCompanyGuid());
        String value = info == null ? null : info.getConfigValue();
        // A missing row, a null value and a blank value all count as not configured.
        if (StringUtils.isBlank(value)) {
            throw new ItemNotFoundException("No CRM is set up for the company.");
        }
        try {
            // Surrounding spaces are allowed, but the constant name must match exactly, including
            // case. Any other value becomes ItemNotFoundException instead of an
            // IllegalArgumentException.
            return SupportCRM.valueOf(value.trim());
        } catch (IllegalArgumentException e) {
            throw new ItemNotFoundException("Unknown CRM setting: " + value);
        }
    }

    /**
     * Each of the three parts is fetched separately from its own service.
     */
    public LicenseVo GetLicense(String companyGuid) {
        LicenseVo licenseVo = new LicenseVo();
        licenseVo.setServerRegisterStatus(registryService.GetRegisterStatus(companyGuid));
        licenseVo.setSubscriptionStatus(subscriptionService.getSubScriptionStatus(companyGuid));
        licenseVo.setLicenseMode(subscriptionService.getLicenseMode(companyGuid));
        return licenseVo;
    }
}
