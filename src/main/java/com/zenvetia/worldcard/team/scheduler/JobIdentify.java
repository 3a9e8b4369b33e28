/*
 * Immutable key for a one-shot job. The constructor always puts it in DEFAULT_GROUP, and getJobKey
 * and getTriggerKey build fresh but equal Quartz keys from the same name and group on each call.
 */
package com.zenvetia.worldcard.team.scheduler;

import org.quartz.Job;
import org.quartz.JobKey;
import org.quartz.TriggerKey;

/**
 * Names one job scheduled through ScheduleManager: its job name, its group and its class. The job
 * and its one-shot trigger share the name and the group, so the same instance can later delete the
 * schedule it started.
 */
public class JobIdentify {

    /**
     * ScheduleManager.jobRunning scans this group for waiting jobs; because every JobIdentify
     * lands here, each job scheduled through one is counted.
     */
    public static final String DEFAULT_GROUP = "wct_schedule_once_group";

    private final String name;

    private final String group;

    private final Class<? extends Job> jobClass;

    public JobIdentify(String name, Class<? extends Job> jobClass) {
        this.name = name;
        this.group = DEFAULT_GROUP;
        this.jobClass = jobClass;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public Class<? extends Job> getJobClass() {
        return jobClass;
    }

    public JobKey getJobKey() {
        return new JobKey(name, group);
    }

    public TriggerKey getTriggerKey() {
        return new TriggerKey(name, group);
    }

    @Override
    public String toString() {
        return "JobIdentify [name=" + name + ", group=" + group + ", jobClass=" + jobClass.getName() + "]";
    }
}
