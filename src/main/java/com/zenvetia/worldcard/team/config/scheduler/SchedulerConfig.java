/*
 * Defines Quartz job details and cron triggers as Spring beans, one pair per job class, all in one
 * job group. Each job method builds a durable JobDetailFactoryBean that names the job class and
 * its key. The matching trigger method fetches that job detail through the configuration class,
 * then adds a short start delay and a cron schedule. SpringQuartzConfig injects the trigger beans
 * by bean name with @Qualifier, so a bean name here is part of that wiring too. A trigger takes
 * effect only once a scheduler is given its object; these factories schedule nothing by
 * themselves.
 */
package com.zenvetia.worldcard.team.config.scheduler;

import com.zenvetia.worldcard.team.scheduler.job.ADAccountSyncJob;
import com.zenvetia.worldcard.team.scheduler.job.CheckContactToBeIndexedJob;
import com.zenvetia.worldcard.team.scheduler.job.CleanOutOBoundNoticesPerUserJob;
import com.zenvetia.worldcard.team.scheduler.job.DailyCheckRegisterJob;
import com.zenvetia.worldcard.team.scheduler.job.DailyCheckSubscriptionnJob;
import com.zenvetia.worldcard.team.scheduler.job.DailyStorageSpaceMonitor;
import com.zenvetia.worldcard.team.scheduler.job.DeadLockAccountInheritorJobChecker;
import com.zenvetia.worldcard.team.scheduler.job.DeleteContactsDeeplyJob;
import com.zenvetia.worldcard.team.scheduler.job.DeleteImageforPeriodJob;
import com.zenvetia.worldcard.team.scheduler.job.ExportContactsOfAccountsToCrmJob;
import com.zenvetia.worldcard.team.scheduler.job.LocalStorageSpaceMonitor;
import com.zenvetia.worldcard.team.scheduler.job.SimpleJob;
import com.zenvetia.worldcard.team.scheduler.job.SyncContactsOfAccountsWithContactServerJob;
import com.zenvetia.worldcard.team.scheduler.job.SyncContactsOfAccountsWithSalesforceJob;
import com.zenvetia.worldcard.team.scheduler.job.SystemPerformanceMonitorJob;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.CronTriggerFactoryBean;
import org.springframework.scheduling.quartz.JobDetailFactoryBean;

/**
 * The scan registers the Spring components found in the job package in the same context as these
 * schedule definitions.
 */
@Configuration
@ComponentScan("com.zenvetia.worldcard.team.scheduler.job")
public class SchedulerConfig {
	
	/**
	 * Group shared by every job key in this class. A Quartz job key is name plus group, so two
	 * jobs here with the same name would collide. Changing this string gives every persisted job a
	 * new key.
	 */
	private String DEFAULT_GROUP_NAME="wct_scheculer_group";
	
	/**
	 * Passed to every trigger's setStartDelay. Each trigger's start time becomes the moment its
	 * factory is initialized plus 1000 ms, so a job cannot fire in roughly the first second even
	 * if its cron matches.
	 */
	private long JOB_START_DELAY_MILLISECONDS= 1000;
	
	/**
	 * Template repeated for every job below. The bean name is what Spring and the trigger methods
	 * use, while setName plus setGroup form the Quartz job key, and the two need not match.
	 */
	@Bean(name = "exportAllContactsJobBean")
	public JobDetailFactoryBean exportAllContactsJobDetailFactoryBean() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(ExportContactsOfAccountsToCrmJob.class);
        // A durable job stays in the job store even while no trigger points at it, so removing a
        // trigger does not remove the job itself.
        factory.setDurability(true);
        factory.setName("exportAllContactsJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }
	
	/**
	 * Template repeated for every trigger below. No trigger name or group is set, so the factory
	 * falls back to the bean name and Quartz's default group. Renaming this bean therefore renames
	 * the trigger key that a persistent store holds.
	 */
	@Bean(name = "exportAllContactsJobTrigger")
	public CronTriggerFactoryBean exportAllContactsJobTriggerFactoryBean() {
		CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
        // Because this class is a @Configuration, the call is routed through the container.
        // getObject then yields the job detail already built for the registered job bean, which
        // ties this trigger to that job's key.
        stFactory.setJobDetail(exportAllContactsJobDetailFactoryBean().getObject());
        stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
        // Quartz cron fields are second, minute, hour, day of month, month and day of week. This
        // one fires at second 0 of every tenth minute (10:00:00, 10:10:00, 10:20:00), in the JVM's
        // default time zone since none is set.
        stFactory.setCronExpression("0 0/10 * * * ?");
        return stFactory;
	}
	
	@Bean(name = "deleteContactsDeeplyJobBean")
	public JobDetailFactoryBean deleteContactsDeeplyJobDetailFactoryBean() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(DeleteContactsDeeplyJob.class);
        factory.setDurability(true);
        factory.setName("deleteContactsDeeplyJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }
	
	@Bean(name = "deleteContactsDeeplyJobTrigger")
	public CronTriggerFactoryBean deleteContactsDeeplyJobTriggerFactoryBean() {
		CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
		// Same linking pattern: this trigger fires whatever job key the deep-delete job bean
		// declares, so renaming that job changes what runs here.
		stFactory.setJobDetail(deleteContactsDeeplyJobDetailFactoryBean().getObject());
		stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
		// Fires once a day at 00:00:00.
		stFactory.setCronExpression("0 0 0 * * ?");
        return stFactory;
	}
	
	@Bean(name = "syncAllContactsWithContactServerJobBean")
	public JobDetailFactoryBean syncAllContactsWithContactServerJobDetailFactoryBean() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(SyncContactsOfAccountsWithContactServerJob.class);
        factory.setDurability(true);
        factory.setName("syncAllContactsWithContactServerJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }
	
	@Bean(name = "syncAllContactsWithContactServerJobTrigger")
	public CronTriggerFactoryBean syncAllContactsWithContactServerJobTriggerFactoryBean() {
		CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
		stFactory.setJobDetail(syncAllContactsWithContactServerJobDetailFactoryBean().getObject());
		stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
		// A seconds step of 10 fires six times a minute, at :00, :10, :20, :30, :40 and :50, which
		// is 8640 runs a day.
		stFactory.setCronExpression("*/10 * * * * ?");
        return stFactory;
	}
	
	@Bean(name = "syncAllContactsWithCrmJobBean")
	public JobDetailFactoryBean syncAllContactsWithCrmJobDetailFactoryBean() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(SyncContactsOfAccountsWithSalesforceJob.class);
        factory.setDurability(true);
        factory.setName("syncAllContactsWithCrmJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }
	
	@Bean(name = "syncAllContactsWithCrmJobTrigger")
	public CronTriggerFactoryBean syncAllContactsWithCrmJobTriggerFactoryBean() {
		CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
		stFactory.setJobDetail(syncAllContactsWithCrmJobDetailFactoryBean().getObject());
		stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
		// Same every-10-seconds schedule as the contact-server sync, so both jobs become due at
		// the same instants.
		stFactory.setCronExpression("*/10 * * * * ?");
        return stFactory;
	}
	
	@Bean(name = "localStorageSpaceMonitorJob")
	public JobDetailFactoryBean localStorageSpaceMonitorJobDetailFactoryBean(){
		JobDetailFactoryBean factory = new JobDetailFactoryBean();
		factory.setJobClass(LocalStorageSpaceMonitor.class);
		factory.setDurability(true);
		// The Quartz job name here is capitalised and differs from the bean name. The persisted
		// job key uses this value, not the bean name.
		factory.setName("LocalStorageSpaceMonitor");
		factory.setGroup(DEFAULT_GROUP_NAME);
		return factory;
	}
	
	@Bean(name = "localStorageSpaceMonitorJobTrigger")
	public CronTriggerFactoryBean localStorageSpaceMonitorCronTriggerFactoryBean() {
		CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
		stFactory.setJobDetail(localStorageSpaceMonitorJobDetailFactoryBean().getObject());
		stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
		// 0/1 in the minute field means every minute at second 0.
		stFactory.setCronExpression("0 0/1 * * * ?");
		return stFactory;
	}

    @Bean(name = "dailyStorageSpaceMonitor")
    public JobDetailFactoryBean dailyStorageSpaceMonitor(){
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(DailyStorageSpaceMonitor.class);
        factory.setDurability(true);
        factory.setName("DailyStorageSpaceMonitor");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }

    @Bean(name = "dailyStorageSpaceMonitorJobTrigger")
    public CronTriggerFactoryBean dailyStorageSpaceMonitorJobTriggerFactoryBean() {
        CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
        // This job bean method has no factory suffix in its name, but the call still goes through
        // the container like the others.
        stFactory.setJobDetail(dailyStorageSpaceMonitor().getObject());
        stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
        // An hour step of 8 from 0 fires at 00:00, 08:00 and 16:00 each day.
        stFactory.setCronExpression("0 0 0/8 * * ?");
        return stFactory;
    }
	
	@Bean(name = "deadLockAccountInheritorJobChecker")
	public JobDetailFactoryBean deadLockAccountInheritorJobChecker(){
		JobDetailFactoryBean factory = new JobDetailFactoryBean();
		factory.setJobClass(DeadLockAccountInheritorJobChecker.class);
		factory.setDurability(true);
		factory.setName("deadLockAccountInheritorJobChecker");
		factory.setGroup(DEFAULT_GROUP_NAME);
		return factory;
	}
	
	@Bean(name = "deadLockAccountInheritorJobCheckerTrigger")
	public CronTriggerFactoryBean deadLockAccountInheritorJobCheckerTriggerFactoryBean() {
		CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
		stFactory.setJobDetail(deadLockAccountInheritorJobChecker().getObject());
		stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
		// On the hour, every hour: 24 runs a day.
		stFactory.setCronExpression("0 0 0/1 * * ?");
        return stFactory;
	}
	
	@Bean(name = "cleanOutOBoundNoticesPerUserJob")
	public JobDetailFactoryBean cleanOutOBoundNoticesPerUserJob(){
		JobDetailFactoryBean factory = new JobDetailFactoryBean();
		factory.setJobClass(CleanOutOBoundNoticesPerUserJob.class);
		factory.setDurability(true);
		factory.setName("cleanOutOBoundNoticesPerUserJob");
		factory.setGroup(DEFAULT_GROUP_NAME);
		return factory;
	}
	
	@Bean(name = "cleanOutOBoundNoticesPerUserJobTrigger")
	public CronTriggerFactoryBean cleanOutOBoundNoticesPerUserJobTriggerFactoryBean() {
		CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
		stFactory.setJobDetail(cleanOutOBoundNoticesPerUserJob().getObject());
		stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
		// Daily at midnight, the same instant the deep contact delete is scheduled.
		stFactory.setCronExpression("0 0 0 * * ?");
        return stFactory;
	}
	
	@Bean(name = "simpleJobBean")
    public JobDetailFactoryBean simpleJobDetailFactoryBean() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(SimpleJob.class);
        factory.setDurability(true);
        factory.setName("simpleJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }
    
    
    @Bean(name = "simpleJobTrigger")
    public CronTriggerFactoryBean cronTriggerFactoryBean() {
        CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
        stFactory.setJobDetail(simpleJobDetailFactoryBean().getObject());
        stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
        // Every 5 seconds, at :00, :05 and so on up to :55 of each minute.
        stFactory.setCronExpression("*/5 * * * * ?");
        return stFactory;
    }
	
	@Bean(name = "deleteImageforPeriodJob")
    public JobDetailFactoryBean deleteImageforPeriodJob() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(DeleteImageforPeriodJob.class);
        factory.setDurability(true);
        factory.setName("DeleteImageforPeriodJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }
	
	@Bean(name = "dailyDeleteImageforPeriodJobTrigger")
	public CronTriggerFactoryBean dailyDeleteImageforPeriodJobTriggerFactoryBean() {
		CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
        stFactory.setJobDetail(deleteImageforPeriodJob().getObject());
        stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
        // Fires every 5 minutes at second 0, which is 288 runs per day.
        stFactory.setCronExpression("0 0/5 * * * ?");
        return stFactory;
	}

    @Bean(name = "dailyCheckRegisterJob")
    public JobDetailFactoryBean dailyCheckRegisterJob() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(DailyCheckRegisterJob.class);
        factory.setDurability(true);
        factory.setName("DailyCheckRegisterJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }

    @Bean(name = "dailyCheckRegisterJobTrigger")
    public CronTriggerFactoryBean dailyCheckRegisterJobTriggerFactoryBean() {
        CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
        stFactory.setJobDetail(dailyCheckRegisterJob().getObject());
        stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
        // Four fixed hours each day: 07:00, 11:00, 15:00 and 19:00.
        stFactory.setCronExpression("0 0 7,11,15,19 * * ?");
        return stFactory;
    }

    @Bean(name = "dailyCheckSubscriptionnJob")
    public JobDetailFactoryBean dailyCheckSubscriptionnJob() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(DailyCheckSubscriptionnJob.class);
        factory.setDurability(true);
        factory.setName("DailyCheckSubscriptionnJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }

    @Bean(name = "dailyCheckSubscriptionnJobTrigger")
    public CronTriggerFactoryBean dailyCheckSubscriptionnJobTriggerFactoryBean() {
        CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
        stFactory.setJobDetail(dailyCheckSubscriptionnJob().getObject());
        stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
        // Seven runs a day, at 02:00, 07:00, 08:00, 11:00, 16:00, 19:00 and 23:00. Hours listed
        // here must stay within 0–23, or the expression fails to parse when the trigger is
        // initialized.
        stFactory.setCronExpression("0 0 2,7,8,11,16,19,23 * * ?");
        return stFactory;
    }

    @Bean(name = "systemPerformanceMonitorJob")
    public JobDetailFactoryBean systemPerformanceMonitorJob() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(SystemPerformanceMonitorJob.class);
        factory.setDurability(true);
        // Again the Quartz job name differs from the bean name, so stored keys use this value.
        factory.setName("DailyCheckSystemPerformanceJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }

    @Bean(name = "systemPerformanceMonitorJobTrigger")
    public CronTriggerFactoryBean systemPerformanceMonitorJobTriggerFactoryBean() {
        CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
        stFactory.setJobDetail(systemPerformanceMonitorJob().getObject());
        stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
        // Every minute at second 0, the same instants as the local storage monitor and the index
        // check.
        stFactory.setCronExpression("0 0/1 * * * ?");
        return stFactory;
    }

    @Bean(name = "adAccountSyncJob")
    public JobDetailFactoryBean adAccountSyncJob() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(ADAccountSyncJob.class);
        factory.setDurability(true);
        factory.setName("DailySyncADAccountJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }

    @Bean(name = "adAccountSyncJobTrigger")
    public CronTriggerFactoryBean adAccountSyncJobTriggerFactoryBean() {
        CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
        stFactory.setJobDetail(adAccountSyncJob().getObject());
        stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
        // Twice an hour, at :00 and :30.
        stFactory.setCronExpression("0 0/30 * * * ?");
        return stFactory;
    }

    @Bean(name = "checkContactToBeIndexedJob")
    public JobDetailFactoryBean checkContactToBeIndexedJob() {
        JobDetailFactoryBean factory = new JobDetailFactoryBean();
        factory.setJobClass(CheckContactToBeIndexedJob.class);
        factory.setDurability(true);
        factory.setName("CheckContactToBeIndexedJob");
        factory.setGroup(DEFAULT_GROUP_NAME);
        return factory;
    }

    @Bean(name = "checkContactToBeIndexedJobTrigger")
    public CronTriggerFactoryBean checkContactToBeIndexedJobTriggerFactoryBean() {
        CronTriggerFactoryBean stFactory = new CronTriggerFactoryBean();
        stFactory.setJobDetail(checkContactToBeIndexedJob().getObject());
        stFactory.setStartDelay(JOB_START_DELAY_MILLISECONDS); //ms
        // Every minute at second 0.
        stFactory.setCronExpression("0 0/1 * * * ?");
        return stFactory;
    }


}
