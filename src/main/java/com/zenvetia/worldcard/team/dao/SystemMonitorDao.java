package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.SystemMonitor;
import org.joda.time.DateTime;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * CPU usage samples.
 */
public interface SystemMonitorDao extends JpaRepository<SystemMonitor, String> {

    /** Samples at or above the usage percent, taken within the time range. */
    @Query("select count(m) from SystemMonitor m where m.usage >= ?1 and m.monitortime between ?2 and ?3")
    Long CountByUsageLageThanByTimeRange(double usage, DateTime from, DateTime to);
}
