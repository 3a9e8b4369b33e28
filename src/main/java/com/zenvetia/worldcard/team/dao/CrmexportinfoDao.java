/*
 * Repository for CRM export records, looked up by account, contact and CRM target.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Crmexportinfo;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import org.springframework.data.jpa.repository.JpaRepository;

public interface CrmexportinfoDao extends JpaRepository<Crmexportinfo, String> {

    /**
     * Returns the first record matching all three values, or null when none does.
     */
    Crmexportinfo findFirstByAccountguidAndContactguidAndCrmtype(String accountGuid, String contactGuid, CrmTargetType crmType);
}
