/*
 * Repository for per-company configuration rows, read by key and company and removed a company at
 * a time.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Globalinfocompany;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface GlobalinfocompanyDao extends JpaRepository<Globalinfocompany, String> {

    /**
     * Returns null when this company has no row for the key.
     */
    Globalinfocompany findFirstByConfigkeyAndCompanyGuid(String key, String companyGuid);

    /** The row of any company, ordered by company guid so the answer is stable. */
    Globalinfocompany findFirstByConfigkeyOrderByCompanyGuidAsc(String key);

    /**
     * Bulk JPQL delete that returns the number of rows removed. Entities already loaded in the
     * persistence context are not updated by it.
     */
    @Modifying
    @Query("delete from Globalinfocompany g where g.companyGuid = ?1")
    int deleteByCompany(String companyGuid);
}
