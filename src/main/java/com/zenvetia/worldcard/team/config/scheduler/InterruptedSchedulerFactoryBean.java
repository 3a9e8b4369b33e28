/*
 * Spring calls destroy when the context closes. This override first asks Quartz to interrupt each
 * executing job, then hands the real shutdown to the parent. Only jobs that implement
 * InterruptableJob can be interrupted; for any other job Quartz throws a SchedulerException, which
 * is logged, and the loop goes on to the next job.
 */
package com.zenvetia.worldcard.team.config.scheduler;

import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * A SchedulerFactoryBean that interrupts the jobs still executing before the scheduler shuts
 * down, so long-running jobs stop at their next check instead of holding the shutdown.
 */
public class InterruptedSchedulerFactoryBean extends SchedulerFactoryBean {

    private static final Logger LOG = LoggerFactory.getLogger(InterruptedSchedulerFactoryBean.class);

    @Override
    public void destroy() throws SchedulerException {
        Scheduler scheduler = getScheduler();
        // Null when the scheduler was never created; then only the parent shutdown runs.
        if (scheduler != null) {
            try {
                for (JobExecutionContext context : scheduler.getCurrentlyExecutingJobs()) {
                    try {
                        LOG.info("Interrupt running job {} before shutdown", context.getJobDetail().getKey());
                        // Uses the fire instance id, so only that run is interrupted and not other
                        // runs of the same job.
                        scheduler.interrupt(context.getFireInstanceId());
                    } catch (SchedulerException e) {
                        LOG.warn("Fail to interrupt job {}", context.getJobDetail().getKey(), e);
                    }
                }
            } catch (SchedulerException e) {
                LOG.warn("Fail to read the running jobs before shutdown", e);
            }
        }
        // Runs in every case, even when reading the running jobs failed, so the shutdown itself is
        // never skipped.
        super.destroy();
    }
}
