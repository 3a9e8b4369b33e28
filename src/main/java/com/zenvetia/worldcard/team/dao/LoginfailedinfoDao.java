/*
 * Repository for failed-login records, cleared per email and failure type.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Loginfailedinfo;
import com.zenvetia.worldcard.team.enums.FailureType;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface LoginfailedinfoDao extends JpaRepository<Loginfailedinfo, String> {

    @Modifying
    @Query("delete from Loginfailedinfo l where lower(l.email) = lower(?1) and l.failuretype = ?2")
    int deleteByEmailAndType(String email, FailureType type);
}
