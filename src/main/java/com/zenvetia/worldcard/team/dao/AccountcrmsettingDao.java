/*
 * Repository for per-account CRM settings.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Accountcrmsetting;
import org.springframework.data.jpa.repository.JpaRepository;

public interface AccountcrmsettingDao extends JpaRepository<Accountcrmsetting, String> {

    /**
     * Returns the first match or null; with several rows and no order, which row comes first is
     * not defined.
     */
    Accountcrmsetting findFirstByAccountguid(String accountGuid);
}
