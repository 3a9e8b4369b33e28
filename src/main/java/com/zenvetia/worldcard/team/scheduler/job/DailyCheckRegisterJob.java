/*
 * For every company in BUYOUT licence mode, asks RegistryService to download the registry info
 * again. When that throws, it falls back to CheckLicenseValidate alone. Companies are handled one
 * after another, and every failure is logged without ending the loop. An interrupt stops the run
 * before the next company.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.service.CompanyService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.service.SubscriptionService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Four times a day on servers with bought-out licences: queries every registered serial at the
 * licence server again and applies the licence check to the company's accounts. When the query
 * fails, the licence check runs on the stored registrations.
 */
@Component
@DisallowConcurrentExecution
public class DailyCheckRegisterJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(DailyCheckRegisterJob.class);

    @Autowired
    private CompanyService companyService;

    @Autowired
    private RegistryService registryService;

    @Autowired
    private SubscriptionService subscriptionService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        LOG.debug("DailyCheckRegisterJob start");
        // Cloud servers have no registrations.
        if (GlobalUtils.IsCloudServerType(registryService.GetServerType())) {
            return;
        }

        for (Company company : companyService.FindAllCompany()) {
            if (isInterrupted()) {
                return;
            }
            String companyGuid = company.getGuid();
            // Companies in any other mode are skipped without further calls. Calling equals on the
            // constant also skips a company whose mode is null.
            if (!LicenseMode.BUYOUT.equals(subscriptionService.getLicenseMode(companyGuid))) {
                continue;
            }
            LOG.debug("DailyCheckRegisterJob check company {}", companyGuid);
            try {
                // Ends with the licence check itself.
                registryService.DownloadRegistryInfo(companyGuid, isInterrupted());
            } catch (Exception ex) {
                LOG.error("DailyCheckRegisterJob DownloadRegistryInfo failed", ex);
                // The fallback has its own try, so a second failure is logged as well and cannot
                // end the loop for the remaining companies.
                try {
                    registryService.CheckLicenseValidate(companyGuid);
                } catch (Exception checkEx) {
                    LOG.error("DailyCheckRegisterJob CheckLicenseValidate failed", checkEx);
                }
            }
        }
        LOG.debug("DailyCheckRegisterJob end");
    }
}
