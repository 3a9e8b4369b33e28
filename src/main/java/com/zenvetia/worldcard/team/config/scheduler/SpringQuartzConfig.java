/*
 * Builds the application's Quartz schedulers and hands the cron triggers from SchedulerConfig to
 * the database-backed one. That scheduler reads a DATABASE_TYPE setting and the softwareVersion
 * flag to choose its Quartz properties file, and stores its jobs through the injected data source.
 * It also adds a backup job when a backup folder is configured, and a context-refresh listener
 * deletes that job from the store when no folder is set. Two more schedulers share the same job
 * factory: one with no data source or triggers, and one set up only from quartz.auto.properties.
 */
package com.zenvetia.worldcard.team.config.scheduler;

import com.zenvetia.worldcard.team.dto.BackupStoragInfosLess;
import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.enums.DatabaseType;
import com.zenvetia.worldcard.team.scheduler.job.BackupJob;
import com.zenvetia.worldcard.team.service.GlobalInfoService;

import java.util.Collections;

import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.ClassPathResource;
import org.springframework.scheduling.quartz.CronTriggerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
public class SpringQuartzConfig {
	
	private static final Logger LOG = LoggerFactory.getLogger(SpringQuartzConfig.class);	
	
	/**
	 * Calls to this method from the scheduler beans below go through the configuration proxy, so
	 * all three schedulers receive this same factory instance.
	 */
	@Bean
	public AutoWiringSpringBeanJobFactory autoWiringSpringBeanJobFactory() {
		return new AutoWiringSpringBeanJobFactory();
	}
	
	@Autowired
	@Qualifier("localStorageSpaceMonitorJobTrigger")
	private CronTriggerFactoryBean localStorageSpaceMonitorJobTrigger;

	@Autowired
	@Qualifier("dailyStorageSpaceMonitorJobTrigger")
	private CronTriggerFactoryBean dailyStorageSpaceMonitorJobTrigger;
	
	@Autowired
	@Qualifier("simpleJobTrigger")
	private CronTriggerFactoryBean simpleJobTrigger;
	
	@Autowired
	@Qualifier("exportAllContactsJobTrigger")
	private CronTriggerFactoryBean exportAllContactsJobTrigger;
	
	@Autowired
	@Qualifier("syncAllContactsWithCrmJobTrigger")
	private CronTriggerFactoryBean syncAllContactsWithCrmJobTrigger;
	
	@Autowired
	@Qualifier("syncAllContactsWithContactServerJobTrigger")
	private CronTriggerFactoryBean syncAllContactsWithContactServerJobTrigger;
	
	@Autowired
	@Qualifier("deleteContactsDeeplyJobTrigger")
	private CronTriggerFactoryBean deleteContactsDeeplyJobTrigger;		
	
	@Autowired
	@Qualifier("deadLockAccountInheritorJobCheckerTrigger")
	private CronTriggerFactoryBean deadLockAccountInheritorJobCheckerTrigger;
	
	@Autowired
	@Qualifier("cleanOutOBoundNoticesPerUserJobTrigger")
	private CronTriggerFactoryBean cleanOutOBoundNoticesPerUserJobTrigger;
	
	@Autowired
	@Qualifier("dailyDeleteImageforPeriodJobTrigger")
	private CronTriggerFactoryBean dailyDeleteImageforPeriodJobTrigger;

	@Autowired
	@Qualifier("dailyCheckRegisterJobTrigger")
	private CronTriggerFactoryBean dailyCheckRegisterJobTrigger;

	@Autowired
	@Qualifier("dailyCheckSubscriptionnJobTrigger")
	private CronTriggerFactoryBean dailyCheckSubscriptionnJobTrigger;

	@Autowired
	@Qualifier("systemPerformanceMonitorJobTrigger")
	private CronTriggerFactoryBean systemPerformanceMonitorJobTrigger;

    @Autowired
    @Qualifier("adAccountSyncJobTrigger")
    private CronTriggerFactoryBean adAccountSyncJobTrigger;

    @Autowired
    @Qualifier("checkContactToBeIndexedJobTrigger")
    private CronTriggerFactoryBean checkContactToBeIndexedJobTrigger;
	
	@Autowired
	private DataSource dataSource;
	
	@Autowired
	private PlatformTransactionManager platformTransactionManager;
	
	@Autowired
	private GlobalInfoService globalInfoService;
	
	/**
	 * Defaults to false when the property is absent, which selects the plain quartz.properties
	 * below.
	 */
	@Value("${softwareVersion:false}")
	private boolean softwareVersion;

	/**
	 * Folder that BackupJob writes into, on the cron below; empty (the default) schedules no backup.
	 */
	@Value("${backup.storage.path:}")
	private String backupStoragePath;

	/**
	 * Quartz cron with seconds first; the default fires daily at 03:00:00. An invalid value makes
	 * cronSchedule throw while the database scheduler bean is being built.
	 */
	@Value("${backup.cron:0 0 3 * * ?}")
	private String backupCron;
	
	@Bean(name = "scheculerFactoryBeanManually")
    public InterruptedSchedulerFactoryBean manuallyScheculerFactoryBean() {
		InterruptedSchedulerFactoryBean scheduler = new InterruptedSchedulerFactoryBean();
		scheduler.setJobFactory(autoWiringSpringBeanJobFactory());		
		scheduler.setAutoStartup(true);		
		return scheduler;
    }
	
	@Bean(name = "scheculerFactoryBeanManuallyInDatabase")
    public InterruptedSchedulerFactoryBean scheculerFactoryBeanManuallyInDatabase() {
		InterruptedSchedulerFactoryBean scheduler = new InterruptedSchedulerFactoryBean();
		
		scheduler.setJobFactory(autoWiringSpringBeanJobFactory());		
		
		// With a data source set, the scheduler persists jobs and triggers in the application
		// database, so they survive restarts. The transaction manager lets the scheduler's writes
		// take part in Spring transactions.
		scheduler.setDataSource(dataSource);
		scheduler.setTransactionManager(platformTransactionManager);
		
		// Used when no DATABASE_TYPE setting exists.
		DatabaseType databaseType =  DatabaseType.POSTGRESQL;
		
		Globalinfo databaseTypeInfo =  globalInfoService.getPropertiesByKey("DATABASE_TYPE");
		
		if(databaseTypeInfo != null){
			LOG.info("databaseTypeInfo not null , change the value!!");
			// The stored value must exactly match an enum constant name; otherwise valueOf throws
			// and this bean cannot be created.
			databaseType =  DatabaseType.valueOf(databaseTypeInfo.getConfigValue());
		}
		
		LOG.info("loading the quartz prpoerties , check softwareVersion : {} " , softwareVersion);
		LOG.info("loading the quartz prpoerties , check dataBaseType : {} " , databaseTypeInfo);
		LOG.info("loading the quartz prpoerties , check typeInfo : {} " , databaseType);
		
		if(softwareVersion){
			
			// Only MSSQL and POSTGRESQL pick a file in this branch; any other type leaves the
			// config location unset.
			if(DatabaseType.MSSQL.equals(databaseType)){
				scheduler.setConfigLocation(new ClassPathResource("quartz.software.mssql.properties"));
			}
			else if(DatabaseType.POSTGRESQL.equals(databaseType)){
				scheduler.setConfigLocation(new ClassPathResource("quartz.software.postgresql.properties"));
			}
			
		}else{
			scheduler.setConfigLocation(new ClassPathResource("quartz.properties"));
		}
		
		scheduler.setAutoStartup(true);
		// Jobs and triggers already stored under the same keys are replaced at startup, so an
		// edited cron expression takes effect instead of the stored one.
		scheduler.setOverwriteExistingJobs(true);
		// Each trigger carries the job detail set by its factory, and the scheduler registers that
		// job along with it. These jobs therefore need no separate job list.
		Trigger[] triggers = new Trigger[]{
				localStorageSpaceMonitorJobTrigger.getObject(),
				dailyStorageSpaceMonitorJobTrigger.getObject(),
				cleanOutOBoundNoticesPerUserJobTrigger.getObject(),				
				syncAllContactsWithCrmJobTrigger.getObject(),
				syncAllContactsWithContactServerJobTrigger.getObject(),
				deleteContactsDeeplyJobTrigger.getObject(),				
				deadLockAccountInheritorJobCheckerTrigger.getObject(),
				dailyCheckRegisterJobTrigger.getObject(),
				dailyDeleteImageforPeriodJobTrigger.getObject(),
				dailyCheckSubscriptionnJobTrigger.getObject(),
				systemPerformanceMonitorJobTrigger.getObject(),
                adAccountSyncJobTrigger.getObject(),
                checkContactToBeIndexedJobTrigger.getObject() };
		// With an empty path (the default) this block is skipped, and no backup job or trigger is
		// registered.
		if (!backupStoragePath.isEmpty()) {
			// BackupJob reads its folder from the job data. The trigger keeps the job's key, so a restart
			// replaces it instead of adding another.
			JobDetail backupJob = JobBuilder.newJob(BackupJob.class).withIdentity(BackupJob.createBackupJobQuartzJobKey()).storeDurably()
					.usingJobData(new JobDataMap(Collections.singletonMap(BackupJob.BACKUP_JOB_BACKUPSTORAGINFOSLESS_PARAM_NAME,
							new BackupStoragInfosLess(backupStoragePath)))).build();
			// Only the backup job is passed explicitly; every other job reaches the scheduler
			// through its trigger.
			scheduler.setJobDetails(backupJob);
			// ArrayUtils.add returns a new array, one element longer, with the backup trigger
			// last; the original is unchanged, hence the reassignment.
			triggers = ArrayUtils.add(triggers, TriggerBuilder.newTrigger().withIdentity(backupJob.getKey().getName(), backupJob.getKey().getGroup())
					.forJob(backupJob).withSchedule(CronScheduleBuilder.cronSchedule(backupCron)).build());
		}
		scheduler.setTriggers(triggers);
		
		return scheduler;
	}

	
	/**
	 * The job store keeps a backup job stored while a folder was set; without one, it is removed.
	 */
	@EventListener(ContextRefreshedEvent.class)
	public void removeBackupJobWithoutFolder() throws SchedulerException {
		// Calling the @Bean method returns the container's scheduler. deleteJob also unschedules
		// the job's triggers and returns false when the key is absent, so this has no effect when
		// nothing was stored.
		if (backupStoragePath.isEmpty()) {
			scheculerFactoryBeanManuallyInDatabase().getObject().deleteJob(BackupJob.createBackupJobQuartzJobKey());
		}
	}

	@Bean(name = "scheculerFactoryBeanAutomatically")
    public InterruptedSchedulerFactoryBean scheculerFactoryBeanAutomatically() {
		InterruptedSchedulerFactoryBean scheduler = new InterruptedSchedulerFactoryBean();

		scheduler.setJobFactory(autoWiringSpringBeanJobFactory());
		// No data source or triggers here; every scheduler setting comes from
		// quartz.auto.properties, and auto-startup keeps the factory default.
		scheduler.setConfigLocation(new ClassPathResource("quartz.auto.properties"));
		return scheduler;
	}	

}
