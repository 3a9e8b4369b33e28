/*
 * Runs once per scheduling and reads the company guid from the merged job data. It stops early
 * when the guid is missing or the company is not in subscription mode. Otherwise it tries to
 * refresh the subscription info, then runs the licence check, which does not depend on the refresh
 * succeeding.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.enums.LicenseMode;
import com.zenvetia.worldcard.team.service.SubscriptionService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * One-shot job that SubscriptionServiceImpl.StartCheckLastValidateTime schedules at the last
 * validate time of a company's subscription ("COMPANY_GUID" in the job data). It downloads the
 * subscription info again (which schedules the next check) and then applies the licence check to
 * the company's accounts.
 */
@Component
public class CheckSubscriptionValidateJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(CheckSubscriptionValidateJob.class);

    public static final String COMPANY_GUID_PARAM_NAME = "COMPANY_GUID";

    @Autowired
    private SubscriptionService subscriptionService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // The merged map combines the job's data with its trigger's, with trigger values winning,
        // so the guid may come from either.
        String companyGuid = context.getMergedJobDataMap().getString(COMPANY_GUID_PARAM_NAME);
        LOG.debug("CheckSubscriptionValidateJob start, companyGuid={}", companyGuid);
        if (StringUtil.IsStringNullorEmpty(companyGuid)) {
            LOG.error("CheckSubscriptionValidateJob without company guid");
            return;
        }

        // Only subscription companies are checked against the subscription info.
        if (!LicenseMode.SUBSCRIPTION.equals(subscriptionService.getLicenseMode(companyGuid))) {
            LOG.debug("CheckSubscriptionValidateJob company {} is not in subscription mode", companyGuid);
            return;
        }

        try {
            subscriptionService.DownloadSubscriptionInfo(companyGuid);
        } catch (Exception ex) {
            // The check below still runs on the info stored before.
            LOG.error("CheckSubscriptionValidateJob fail to download subscription info", ex);
        }

        // An interrupt that arrives during the download skips the licence check; the download
        // itself is not stopped.
        if (isInterrupted()) {
            return;
        }

        subscriptionService.CheckLicenseValidate(companyGuid, true, null, true);
        LOG.debug("CheckSubscriptionValidateJob end, companyGuid={}", companyGuid);
    }
}
