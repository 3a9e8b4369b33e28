/*
 * A Quartz job, with concurrent runs disallowed, whose run writes a single debug line and does
 * nothing else.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Declared in SchedulerConfig, but its trigger is not registered with any scheduler. Exporting
 * the accounts' unexported contacts to their CRM means creating new CRM records, and
 * CRMOperationService offers no such call in this project: it records exports and writes over
 * records already exported (see SyncContactsOfAccountsWithSalesforceJob). So a run only logs.
 */
@Component
@DisallowConcurrentExecution
public class ExportContactsOfAccountsToCrmJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(ExportContactsOfAccountsToCrmJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // No database or CRM call is made, so a run cannot fail beyond this log call.
        LOG.debug("ExportContactsOfAccountsToCrmJob: no CRM export available, skipped");
    }
}
