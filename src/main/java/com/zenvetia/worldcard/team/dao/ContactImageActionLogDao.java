/*
 * Repository for contact image action logs, read back by time window.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.ContactimageActionLog;
import java.util.List;
import org.joda.time.DateTime;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Contact image action logs.
 */
public interface ContactImageActionLogDao extends JpaRepository<ContactimageActionLog, String> {

    /**
     * between includes both ends, so a log stamped exactly at end comes back again if the next
     * window starts at that end.
     */
    @Query("select l from ContactimageActionLog l where l.actiontime between ?1 and ?2 order by l.actiontime asc")
    List<ContactimageActionLog> findBetweenUpdateTimeAsc(DateTime begin, DateTime end);
}
