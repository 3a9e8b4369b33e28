/*
 * For each company whose licence mode is SUBSCRIPTION, runs four SubscriptionService calls in a
 * fixed order: MakeDataBaseSign, CheckDBSign, DownloadSubscriptionInfo, then CheckLicenseValidate.
 * Each call sits in its own try, so one that throws is logged and the later calls still run, both
 * for that company and for the companies after it. The interrupt flag is checked only between
 * companies.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.service.CompanyService;
import com.zenvetia.worldcard.team.service.SubscriptionService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Several times a day, for every company in subscription mode: builds the usage snapshot, checks
 * it with the subscription server, downloads the subscription info again and applies the licence
 * check to the company's accounts. A failing server step is logged and the licence check still
 * runs on the stored info.
 */
@Component
@DisallowConcurrentExecution
public class DailyCheckSubscriptionnJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(DailyCheckSubscriptionnJob.class);

    @Autowired
    private CompanyService companyService;

    @Autowired
    private SubscriptionService subscriptionService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        LOG.debug("DailyCheckSubscriptionnJob start");
        for (Company company : companyService.FindAllCompany()) {
            if (isInterrupted()) {
                return;
            }
            String companyGuid = company.getGuid();
            // Calling equals on the constant means a company with a null mode is skipped like any
            // non-subscription company.
            if (!LicenseMode.SUBSCRIPTION.equals(subscriptionService.getLicenseMode(companyGuid))) {
                continue;
            }
            LOG.debug("DailyCheckSubscriptionnJob check company {}", companyGuid);

            // Runs before CheckDBSign so the check sees the snapshot built in this run. When this
            // step throws, the check still runs on whatever is already stored.
            try {
                subscriptionService.MakeDataBaseSign(companyGuid);
            } catch (Exception ex) {
                LOG.error("DailyCheckSubscriptionnJob MakeDataBaseSign failed", ex);
            }

            try {
                subscriptionService.CheckDBSign(companyGuid);
            } catch (Exception ex) {
                LOG.error("DailyCheckSubscriptionnJob CheckDBSign failed", ex);
            }

            try {
                subscriptionService.DownloadSubscriptionInfo(companyGuid);
            } catch (Exception ex) {
                LOG.error("DailyCheckSubscriptionnJob DownloadSubscriptionInfo failed", ex);
            }

            // Runs last, after the download, so the licence check works on the newest info the
            // download managed to store, or on the stored info if the download failed.
            try {
                subscriptionService.CheckLicenseValidate(companyGuid, true, null, true);
            } catch (Exception ex) {
                LOG.error("DailyCheckSubscriptionnJob CheckLicenseValidate failed", ex);
            }
        }
        LOG.debug("DailyCheckSubscriptionnJob end");
    }
}
