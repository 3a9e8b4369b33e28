/*
 * Lets tests run a Quartz job synchronously. A job listener registered for just one JobKey records
 * the job's exception and counts down a latch when the run ends; the caller's start action fires
 * the job, and the helper blocks on the latch before removing the listener. The listener is added
 * before start runs, so even a job that ends at once is seen.
 */
package com.zenvetia.worldcard.team.scheduler;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

/** Starts a job on a scheduler and waits until that run of it has ended. */
public final class JobRuns {

    /**
     * Works like Runnable but may throw checked exceptions, such as the SchedulerException thrown
     * by triggerJob.
     */
    interface Start {
        void run() throws Exception;
    }

    private JobRuns() {
    }

    /** Fires the stored job once now (scheduler.triggerJob) and waits for it. */
    public static JobExecutionException trigger(Scheduler scheduler, JobKey jobKey) throws Exception {
        return run(scheduler, jobKey, () -> scheduler.triggerJob(jobKey));
    }

    /** Runs start, then waits until the job with this key has been executed; returns what it threw, if anything. */
    static JobExecutionException run(Scheduler scheduler, JobKey jobKey, Start start) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<JobExecutionException> thrown = new AtomicReference<>();
        // nanoTime makes the name unique, so two waits on the same key do not replace each other's
        // listener in the manager.
        String listenerName = "wait-" + jobKey + "-" + System.nanoTime();
        scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
            @Override
            public String getName() {
                return listenerName;
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
                // jobException is null when the job completed normally. It is set before
                // countDown, so the waiting thread sees it once await returns.
                thrown.set(jobException);
                done.countDown();
            }
        }, KeyMatcher.keyEquals(jobKey));
        try {
            start.run();
            // Waits up to 120 seconds, and a timeout fails the test instead of hanging it.
            assertTrue("job " + jobKey + " did not finish in time", done.await(120, TimeUnit.SECONDS));
            return thrown.get();
        } finally {
            // The listener is removed by name in finally, so a failed or timed-out wait leaves no
            // listener behind.
            removeListener(scheduler, listenerName);
        }
    }

    private static void removeListener(Scheduler scheduler, String listenerName) throws SchedulerException {
        scheduler.getListenerManager().removeJobListener(listenerName);
    }
}
