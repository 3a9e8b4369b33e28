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
 * ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC. Pushing their contacts to the
 * contact server (Office 365, through Office365OperationService) needs each account's contact
 * server settings and token and the contact-to-record mapping, which this project does not keep;
 * so the accounts are only logged and dropped from the queue.
 */
@Component
@DisallowConcurrentExecution
public class SyncContactsOfAccountsWithContactServerJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(SyncContactsOfAccountsWithContactServerJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        List<String> accountGuids = new ArrayList<>(ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC);
        if (accountGuids.isEmpty()) {
            return;
        }
        ContactSyncGlobalProperties.ACCOUNT_QUEUE_FOR_CONTACT_SERVER_SYNC.removeAll(accountGuids);
        for (String accountGuid : accountGuids) {
            LOG.debug("No contact server settings for account {}, contact server sync skipped", accountGuid);
        }
    }
}
