/*
 * Thin layer over one injected Quartz Scheduler that takes its names from JobIdentify.
 * startScheduleOnce stores a job and its trigger under the same key, deleteSchedule removes them
 * by that key, and jobRunning lets a job such as CheckContactToBeIndexedJob check for another
 * before it works. All state lives in the scheduler's store, which getScheduler also exposes, and
 * none is kept in this bean.
 */
package com.zenvetia.worldcard.team.scheduler;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.SchedulingException;
import org.springframework.stereotype.Component;

/**
 * Starts and removes one-shot jobs on the database-backed scheduler (bean
 * "scheculerFactoryBeanManuallyInDatabase" of SpringQuartzConfig). Scheduler errors come out as
 * the unchecked SchedulingException.
 */
@Component("databaseScheduleManager")
public class ScheduleManager {

    private static final Logger LOG = LoggerFactory.getLogger(ScheduleManager.class);

    @Autowired
    @Qualifier("scheculerFactoryBeanManuallyInDatabase")
    private Scheduler scheduler;

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Stores the job with the given data and fires it once at startAt, or right away when startAt
     * is null. A job already stored under the same name is replaced.
     */
    public void startScheduleOnce(JobIdentify jobIdentify, Date startAt, JobDataMap dataMap) {
        // The job is not stored durably, so Quartz removes it once its only trigger is done. A
        // null dataMap becomes an empty map.
        JobDetail jobDetail = JobBuilder.newJob(jobIdentify.getJobClass())
                .withIdentity(jobIdentify.getJobKey())
                .usingJobData(dataMap == null ? new JobDataMap() : dataMap)
                .build();

        TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger()
                .withIdentity(jobIdentify.getTriggerKey())
                .forJob(jobDetail);
        if (startAt == null) {
            triggerBuilder.startNow();
        } else {
            triggerBuilder.startAt(startAt);
        }
        // A simple schedule with no repeat count fires exactly once. Fire-now misfire handling
        // runs it as soon as possible when startAt passed while the scheduler could not fire it,
        // instead of skipping it.
        Trigger trigger = triggerBuilder
                .withSchedule(SimpleScheduleBuilder.simpleSchedule().withMisfireHandlingInstructionFireNow())
                .build();

        try {
            LOG.debug("startScheduleOnce {} at {}", jobIdentify, startAt);
            // The true flag replaces a stored job and trigger that have the same keys, so
            // scheduling the same name again moves the run rather than failing with
            // ObjectAlreadyExistsException.
            scheduler.scheduleJob(jobDetail, Collections.singleton(trigger), true);
        } catch (SchedulerException e) {
            throw new SchedulingException("Fail to schedule job " + jobIdentify.getName(), e);
        }
    }

    /**
     * Removes the job and its trigger. Nothing happens when it is no longer stored.
     */
    public void deleteSchedule(JobIdentify jobIdentify) {
        try {
            // deleteJob also removes the job's triggers, and returns false when nothing was stored
            // under the key.
            boolean deleted = scheduler.deleteJob(jobIdentify.getJobKey());
            LOG.debug("deleteSchedule {} deleted={}", jobIdentify, deleted);
        } catch (SchedulerException e) {
            throw new SchedulingException("Fail to delete job " + jobIdentify.getName(), e);
        }
    }

    /**
     * True when a job of this class is executing, or is stored as a one-shot job still waiting
     * to fire.
     */
    public boolean jobRunning(Class<? extends Job> jobClass) {
        try {
            // Only jobs executing in this scheduler instance are listed. The class must match
            // exactly, so a subclass does not count.
            for (JobExecutionContext context : scheduler.getCurrentlyExecutingJobs()) {
                if (jobClass.equals(context.getJobDetail().getJobClass())) {
                    return true;
                }
            }
            // Jobs stored outside DEFAULT_GROUP are not searched, so they count only while they
            // are executing.
            Set<JobKey> waitingJobKeys = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(JobIdentify.DEFAULT_GROUP));
            for (JobKey jobKey : waitingJobKeys) {
                JobDetail jobDetail = scheduler.getJobDetail(jobKey);
                // A job can fire and be removed between reading the keys and reading its detail,
                // which leaves null here.
                if (jobDetail != null && jobClass.equals(jobDetail.getJobClass())) {
                    return true;
                }
            }
            return false;
        } catch (SchedulerException e) {
            throw new SchedulingException("Fail to read the jobs of the scheduler", e);
        }
    }
}
