package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.config.property.ContactSyncGlobalProperties;

import java.util.ArrayList;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Every 10 seconds: takes the accounts whose contacts changed off
 * ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC. Pushing their contacts to the CRM
 * (Salesforce, SugarCRM) needs a CRM call that CRMOperationService does not offer in this
 * project (it only records exports), so the accounts are only logged and dropped from the queue.
 */
@Component
@DisallowConcurrentExecution
public class SyncContactsOfAccountsWithSalesforceJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(SyncContactsOfAccountsWithSalesforceJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        List<String> accountGuids = new ArrayList<>(ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC);
        if (accountGuids.isEmpty()) {
            return;
        }
        ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CRM_SYNC.removeAll(accountGuids);
        for (String accountGuid : accountGuids) {
            LOG.debug("No CRM sync available for account {}, skipped", accountGuid);
        }
    }
}
