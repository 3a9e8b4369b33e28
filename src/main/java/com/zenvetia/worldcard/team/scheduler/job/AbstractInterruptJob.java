/*
 * Gives every job one volatile flag that interrupt() sets and isInterrupted() reads. The flag is
 * never cleared here, so it lasts for the life of the job instance.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import org.quartz.InterruptableJob;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * Base of every job: Scheduler.interrupt(..) only works on an InterruptableJob. An interrupt sets
 * a flag; jobs that loop check isInterrupted() and stop early.
 */
public abstract class AbstractInterruptJob extends QuartzJobBean implements InterruptableJob {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractInterruptJob.class);

    /**
     * Volatile because interrupt() runs on a different thread from the one executing the job.
     */
    private volatile boolean interrupted = false;

    @Override
    public void interrupt() throws UnableToInterruptJobException {
        LOG.info("Interrupt job {}", getClass().getSimpleName());
        interrupted = true;
    }

    protected boolean isInterrupted() {
        return interrupted;
    }
}
