package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.entity.Company;
import com.zenvetia.worldcard.team.enums.AccountType;
import com.zenvetia.worldcard.team.service.AccountService;
import com.zenvetia.worldcard.team.service.CompanyService;

import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Every 30 minutes: lists the Active Directory accounts of every company. Refreshing them from
 * the directory needs the AD connection settings (bind account and password), which this project
 * does not keep, so the accounts are only counted and logged.
 */
@Component
@DisallowConcurrentExecution
public class ADAccountSyncJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(ADAccountSyncJob.class);

    @Autowired
    private CompanyService companyService;

    @Autowired
    private AccountService accountService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        for (Company company : companyService.FindAllCompany()) {
            if (isInterrupted()) {
                return;
            }
            List<AccountInfo> adAccounts = accountService.getAccountInfosByType(company.getGuid(), AccountType.AD);
            if (!adAccounts.isEmpty()) {
                LOG.debug("Company {} has {} AD accounts; no AD connection settings, sync skipped", company.getGuid(), adAccounts.size());
            }
        }
    }
}
