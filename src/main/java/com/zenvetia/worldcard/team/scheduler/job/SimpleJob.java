/*
 * Logs its fire time and does nothing else.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Declared in SchedulerConfig, but its trigger is not registered with any scheduler. It only
 * logs that it fired.
 */
@Component
public class SimpleJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(SimpleJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // The fire time comes from Quartz's execution context.
        LOG.debug("SimpleJob fired at {}", context.getFireTime());
    }
}
