/*
 * Repository for login tokens. Tokens are looked up by token or account, and bulk invalidation
 * clears isvalid without deleting rows.
 */
package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Logintoken;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

import java.util.List;

public interface LogintokenDao extends JpaRepository<Logintoken, String> {

    Logintoken findFirstByToken(String token);

    List<Logintoken> findByAccountguid(String accountGuid);

    /**
     * Returns guids only, oldest token first by createtime.
     */
    @Query("select t.guid from Logintoken t order by t.createtime")
    List<String> findAllGuids();

    /**
     * Returns how many rows changed, and 0 means no token matched. The bulk update skips entities
     * already loaded, which keep their old isvalid.
     */
    @Modifying
    @Query("update Logintoken t set t.isvalid = false where t.token = ?1")
    int invalidateByToken(String token);

    @Modifying
    @Query("update Logintoken t set t.isvalid = false where t.accountguid = ?1")
    int invalidateByAccountguid(String accountGuid);

    /**
     * Sets isvalid to false on every token row in the table.
     */
    @Modifying
    @Query("update Logintoken t set t.isvalid = false")
    int invalidateAll();
}
