package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Accountloginrecord;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Login records.
 */
public interface AccountLoginRecordDao extends JpaRepository<Accountloginrecord, String> {

    /** Login records of the accounts of a company (callers sort by logintime). */
    @Query(value = "select r from Accountloginrecord r where r.account.companyGuid = ?1",
            countQuery = "select count(r) from Accountloginrecord r where r.account.companyGuid = ?1")
    Page<Accountloginrecord> FindWithCompanyGuid(String companyGuid, Pageable pageable);
}
