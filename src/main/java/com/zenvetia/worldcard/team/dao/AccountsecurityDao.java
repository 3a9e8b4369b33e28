/*
 * Repository for Accountsecurity rows, found by account guid and optionally narrowed to one
 * platform.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Accountsecurity;
import com.zenvetia.worldcard.team.enums.PlatformForSecurity;
import org.springframework.data.jpa.repository.JpaRepository;

import java.util.List;

public interface AccountsecurityDao extends JpaRepository<Accountsecurity, String> {

    List<Accountsecurity> findByAccountguid(String accountGuid);

    /**
     * Returns null when the account has no row for that platform.
     */
    Accountsecurity findFirstByAccountguidAndPlatform(String accountGuid, PlatformForSecurity platform);
}
