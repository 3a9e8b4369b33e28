/*
 * Samples the whole machine's CPU load through the platform OS bean and saves it as a
 * SystemMonitor row with a random guid and the current time. getSystemCpuUsagePercent turns the
 * bean's 0 to 1 fraction into a percentage and uses -1 for an unknown value, and executeInternal
 * skips saving in that case.
 */
package com.zenvetia.worldcard.team.scheduler.job;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.SystemMonitorDao;
import com.zenvetia.worldcard.team.entity.SystemMonitor;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import org.joda.time.DateTime;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Every minute: stores one sample of the machine's CPU usage in percent. SubscriptionServiceImpl.
 * MakeDataBaseSign counts a day's samples above 95, 90, 80, 65 and 45 percent. No row is written
 * when the JVM cannot tell the load.
 */
@Component
@DisallowConcurrentExecution
public class SystemPerformanceMonitorJob extends AbstractInterruptJob {

    private static final Logger LOG = LoggerFactory.getLogger(SystemPerformanceMonitorJob.class);

    @Autowired
    private SystemMonitorDao systemMonitorDao;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // Any negative value means unknown; only -1 is ever returned for that.
        double usage = getSystemCpuUsagePercent();
        if (usage < 0) {
            LOG.debug("SystemPerformanceMonitorJob system CPU load not available");
            return;
        }
        SystemMonitor systemMonitor = new SystemMonitor();
        systemMonitor.setGuid(UUIDGenerator.getRandomUUID());
        systemMonitor.setUsage(usage);
        systemMonitor.setMonitorTime(DateTime.now());
        // Each run saves exactly one row, so the row count matches the number of successful
        // samples.
        systemMonitorDao.save(systemMonitor);
        LOG.debug("SystemPerformanceMonitorJob CPU usage {}%", usage);
    }

    /**
     * @return the recent CPU load of the whole machine, 0 to 100, or -1 when unknown
     */
    private double getSystemCpuUsagePercent() {
        OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        // The com.sun extension is only present on some JVMs; without it the load is unknown.
        if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
            // getSystemCpuLoad returns a fraction from 0.0 to 1.0, or a negative value when
            // unavailable; for example 0.37 becomes 37.0.
            double load = ((com.sun.management.OperatingSystemMXBean) osBean).getSystemCpuLoad();
            if (load >= 0) {
                return load * 100;
            }
        }
        // Covers both a missing extension and a negative load.
        return -1;
    }
}
