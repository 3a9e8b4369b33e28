package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.LogPerformance;
import org.joda.time.DateTime;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Request duration logs.
 */
public interface LogPerformanceDao extends JpaRepository<LogPerformance, String> {

    /** Requests that took at least the given milliseconds, logged within the time range (0 = all). */
    @Query("select count(l) from LogPerformance l where l.consumetime >= ?1 and l.logtime between ?2 and ?3")
    Long CountConsumetimeLageThanByTimeRange(long consumetime, DateTime from, DateTime to);
}
